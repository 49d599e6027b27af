package small.kitchen.design;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the list screens: shows createAdapter() in the grid of the layout's recycler, with as
 * many columns as the getLayout* values allow and the getDecoration* spacing between the cells.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity {

    private PhotoFeedAdapter adapter;

    protected abstract RecyclerView.Adapter createAdapter();

    protected abstract float getDecorationSize();

    /**
     * 1 spaces the cells by getDecorationSize() dp; any other value leaves them unspaced.
     */
    protected abstract int getDecorationType();

    public abstract ItemBindingUtils getItemBindingUtils();

    protected abstract int getLayoutColumns();

    protected abstract boolean getLayoutMatchNaturalSpanSize();

    protected abstract float getLayoutMaxSpanSize();

    protected abstract int getLayoutMaxSpansLandscape();

    protected abstract int getLayoutMaxSpansPortrait();

    protected abstract float getLayoutMinSpanSize();

    protected abstract int getLayoutMinSpans();

    protected abstract int getLayoutStyle();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView list = (RecyclerView) findViewById(R.id.recycler);
        list.setLayoutManager(new GridLayoutManager(this, getSpanCount()));
        if (getDecorationType() == 1) {
            list.addItemDecoration(new GridSpacingDecoration(this, getDecorationSize()));
        }
        adapter = (PhotoFeedAdapter) createAdapter();
        list.setAdapter(adapter);
    }

    /**
     * getLayoutColumns(), or, when the natural span size is matched, the number of cells of
     * getLayoutMinSpanSize() dp that fit the screen's width, kept between getLayoutMinSpans() and
     * the maximum of the orientation. Example: 1280 dp in landscape gives 7 cells, kept to 5.
     */
    private int getSpanCount() {
        if (!getLayoutMatchNaturalSpanSize()) {
            return getLayoutColumns();
        }
        Configuration config = getResources().getConfiguration();
        int maxSpans = config.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getLayoutMaxSpansLandscape() : getLayoutMaxSpansPortrait();
        int spans = (int) (config.screenWidthDp / getLayoutMinSpanSize());
        return Math.max(getLayoutMinSpans(), Math.min(maxSpans, spans));
    }

    /**
     * Shows the rows of the cursor; null empties the list.
     */
    public void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }
}
