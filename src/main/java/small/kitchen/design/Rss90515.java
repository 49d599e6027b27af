/*
 * Sets up one photo RSS feed screen by overriding hooks of RSSActivityBase, most of which return
 * fixed values or resources: feed URL and title strings, theme, layout, grid span limits and item
 * decoration. The only view state is the swipe-to-refresh container found in onCreate. Pulling it
 * calls loadFeed(true), while onFeedStarted and onRefreshStopped turn its spinner on and off and
 * do nothing if the view is missing. getTargetActivity names RSSPhotoContentActivity, and
 * prepareLaunch adds three true extras to any launch intent it receives. The binding helper and
 * parent checker are static, so all instances of this class share them.
 */
package small.kitchen.design;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss90515 extends RSSActivityBase {

    /**
     * Static and created on first use by getItemBindingUtils, so every Rss90515 instance gets the
     * same object.
     */
    private static PhotoItemBindingUtils sharedBindingUtils;

    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    /**
     * Stays null when the layout has no swipe_container view, so each use checks for null first.
     */
    private SwipeRefreshLayout swipeRefresh;
    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = true;
    private boolean showTitle = true;
    private boolean showHeader = true;

    @Override
    protected final int getLinkOpenMode() {
        return RSSActivityBase.LinkOpenMode.INTERNAL;
    }

    @Override
    protected final void prepareLaunch(Intent launchIntent) {
        // Each launch intent gets the same three keys, all set to true, whatever it was built for.
        launchIntent.putExtra("PHOTO_WALLPAPER", true);
        launchIntent.putExtra("PHOTO_DOWNLOAD", true);
        launchIntent.putExtra("PHOTO_TEXT", true);
    }

    @Override
    protected final String getFeedUrl() {
        return this.getString(R.string.Rss90515_rss_feed_url);
    }

    @Override
    protected final String getFeedType() {
        return "RSS Photo Feed";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The activity itself fills the first three arguments, and the aspect ratio is passed as
        // the literal text "16:9".
        return new PhotoFeedAdapter(this, this, this, "16:9");
    }

    @Override
    protected final String getFeedTitle() {
        return this.getString(R.string.Rss90515_activity_title);
    }

    @Override
    protected final void onRefreshStopped() {
        // A layout without the swipe view skips this; false stops the refresh spinner.
        if (this.swipeRefresh != null) this.swipeRefresh.setRefreshing(false);
    }

    @Override
    protected final void onFeedStarted() {
        if (this.swipeRefresh != null) this.swipeRefresh.setRefreshing(true);
    }

    @Override
    protected final Class<?> getTargetActivity() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize() {
        return 4.0F;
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
        // The first call creates the object and later calls return it, across instances too,
        // because the field is static.
        if (sharedBindingUtils == null) {
            sharedBindingUtils = new PhotoItemBindingUtils();
        }
        return sharedBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        // Grid settings from here to getLayoutStyle are constants: 3 columns, at least 4 spans, at
        // most 4 in portrait and 5 in landscape.
        return 3;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0.0F;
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
        return 180.0F;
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
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityIntents.createIntent(this, Rss90515.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss90515;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared checker with the fixed key "material".
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before the view lookup below, which can only find views once a content view is in
        // place.
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Rss90515_activity_title);
        // If a view with this id exists but is not a SwipeRefreshLayout, the cast throws
        // ClassCastException.
        this.swipeRefresh = (SwipeRefreshLayout)this.findViewById(R.id.swipe_container);
        if (this.swipeRefresh != null) {
            this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // A pull gesture reloads the feed through the base class, always passing true.
                    Rss90515.this.loadFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated first, and the return value is whatever the superclass decides.
        this.getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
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
    public void onSaveInstanceState(Bundle outState) {
        // None of this class's own fields go into outState; swipeRefresh is looked up again in
        // each onCreate.
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void setContentView() {
        // photo_feed_main must contain swipe_container for pull-to-refresh to be wired up in
        // onCreate.
        this.setContentView(R.layout.photo_feed_main);
    }
}
