package small.kitchen.design;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pages through web views: a drag first scrolls the page's ExtendedWebView while it has more
 * content that way, and turns the page at its edge.
 */
public class WebViewPager extends ViewPager {

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View view, boolean checkView, int dx, int x, int y) {
        if (view instanceof ExtendedWebView) {
            // dx > 0 drags to the right, which shows the content to the left.
            return ((ExtendedWebView) view).hasMoreHorizontally(-dx);
        }
        return super.canScroll(view, checkView, dx, x, y);
    }
}
