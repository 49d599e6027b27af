/*
 * A nested-scrolling web view that can say whether its content can still scroll left or right.
 */
package small.kitchen.design;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {

    public ExtendedWebView(Context context) {
        super(context);
    }

    public ExtendedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the sign of pixels matters: negative asks about scrolling left, anything else about
     * scrolling right.
     */
    public final boolean hasMoreHorizontally(int pixels) {
        int offset = computeHorizontalScrollOffset();
        int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        // range is the largest offset; it is zero when content fits the width, so neither
        // direction can scroll.
        if (range == 0) return false;
        if (pixels < 0) {
            return offset > 0;
        } else {
            // Within one pixel of the end counts as the end: content 1000 wide in a 400 view gives
            // range 600, so offset 599 returns false.
            return offset < range - 1;
        }
    }

}
