/*
 * Sets up a photo RSS feed screen by overriding RSSActivityBase hooks with fixed values: the feed
 * URL, title and theme come from resources, and the class also supplies a PhotoFeedAdapter, grid
 * sizes and the photo_feed_main layout. onCreate attaches a pull-to-refresh listener that calls
 * loadFeed(true). onFeedStarted and onRefreshStopped turn that view's spinner on and off, and each
 * skips the work when the view is absent.
 */
package small.kitchen.design;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

// RSS Photo feed
public class Rss90525 extends RSSActivityBase {

    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = true;
    private boolean flagFour = true;
    private boolean flagFive = true;

    /**
     * Static, so it is shared by every Rss90525 instance and outlives one activity's recreation;
     * it stays null until getItemBindingUtils first runs.
     */
    private static PhotoItemBindingUtils itemBindingUtils = null;

    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    private SwipeRefreshLayout swipeRefreshLayout = null;

    @Override
    protected final int getLinkOpenMode() {
        return RSSActivityBase.LinkOpenMode.INTERNAL;
    }

    @Override
    protected final void prepareLaunch(Intent intent) {
        // Each of the three string keys is set to true on the given Intent, so whoever reads it
        // must use the exact same spellings.
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", true);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss90525_rss_feed_url);
    }

    @Override
    protected final String getFeedType() {
        return "RSS Photo Feed";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new PhotoFeedAdapter(this, this, this, "16:9");
    }

    @Override
    protected final String getFeedTitle() {
        return getString(R.string.Rss90525_activity_title);
    }

    @Override
    protected final void onRefreshStopped() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected final void onFeedStarted() {
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    protected final Class<?> getTargetActivity() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize() {
        return 4.0f;
    }

    @Override
    protected int getDecorationType() {
        return 1;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public ItemBindingUtils getItemBindingUtils() {
        // Lazy creation: the first call builds the object and every later call returns it, so two
        // Rss90525 screens opened one after another get the same PhotoItemBindingUtils.
        if (itemBindingUtils == null)
            itemBindingUtils = new PhotoItemBindingUtils();
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        // The grid sizing hooks return constants: 3 columns, at least 4 spans, at most 4 spans in
        // portrait and 5 in landscape, and a minimum span size of 180. Changing any of them
        // affects only this screen.
        return 3;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait() {
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize() {
        return 180f;
    }

    @Override
    protected int getLayoutMinSpans() {
        return 4;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityIntents.createIntent(this, Rss90525.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss90525;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Rss90525_activity_title);

        // findViewById yields null when swipe_container is missing from the content view, so the
        // listener is attached only when the view exists and the spinner hooks otherwise do
        // nothing.
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // The listener only starts the load; it never touches the spinner, which
                    // onFeedStarted and onRefreshStopped control.
                    loadFeed(true);
                }
            });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        // The menu is inflated before the base implementation sees it, and the base's return value
        // decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void setContentView() {
        // The no-argument hook picks the layout, and photo_feed_main must contain swipe_container
        // for pull-to-refresh to be wired in onCreate.
        setContentView(R.layout.photo_feed_main);
    }

}
