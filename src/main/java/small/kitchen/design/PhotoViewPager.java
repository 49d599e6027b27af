package small.kitchen.design;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The pager of a gallery's photo pages (R.id.pager in photo_main).
 */
public class PhotoViewPager extends ViewPager {

    /**
     * State of the page that was current; the screens clear it when another page is selected.
     */
    Object pendingState;

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
