/*
 * Shows an RSS photo feed as a pull-to-refresh grid by overriding the hooks of RSSActivityBase:
 * the feed URL, title, theme, adapter, layout numbers and detail activity. onCreate connects the
 * swipe gesture to loadFeed(true), and onFeedStarted and onRefreshStopped turn the spinner on and
 * off. prepareLaunch adds three photo flags to the intent that opens an item.
 */
package small.kitchen.design;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

/**
 * RSS photo feed list.
 */
public class Rss90541 extends RSSActivityBase {

    /**
     * Null until onCreate finds the swipe container, and it stays null if the layout has no view
     * with that id, so every use checks for null first.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * These three flags are final and true, so prepareLaunch always sends true for each extra.
     */
    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = true;
    private boolean allowRefresh = true;
    private boolean scrollEnabled = true;

    private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();
    /**
     * Static and created lazily by getItemBindingUtils, so every instance of this activity shares
     * one PhotoItemBindingUtils once the first call has built it.
     */
    private static PhotoItemBindingUtils itemBindingUtils;

    @Override
    protected final int getLinkOpenMode() {
        return LinkOpenMode.INTERNAL;
    }

    @Override
    protected final void prepareLaunch(Intent launchIntent) {
        launchIntent.putExtra("PHOTO_WALLPAPER", wallpaperEnabled);
        launchIntent.putExtra("PHOTO_DOWNLOAD", downloadEnabled);
        launchIntent.putExtra("PHOTO_TEXT", textEnabled);
    }

    @Override
    protected final String getFeedUrl() {return getString(R.string.Rss90541_rss_feed_url);}

    @Override
    protected final String getFeedType() {
        return "RSS Photo Feed";
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The activity itself fills the first three constructor arguments, followed by the ratio
        // string "16:9".
        return new PhotoFeedAdapter(this, this, this, "16:9");
    }

    @Override
    protected final String getFeedTitle() {
        return getString(R.string.Rss90541_activity_title);
    }

    @Override
    protected final void onRefreshStopped() {
        // The null check lets a layout without the swipe container load feeds with no spinner to
        // stop.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void onFeedStarted() {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected final Class<?> getTargetActivity() {
        return RSSPhotoContentActivity.class;
    }

    @Override
    protected float getDecorationSize() {
        return 4f;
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
        // The first call builds the shared instance, and later calls from any instance return it.
        if (itemBindingUtils == null) {
            itemBindingUtils = new PhotoItemBindingUtils();
        }
        return itemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 3;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize(){
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize(){
        return 0f;
    }

    @Override
    protected int getLayoutMaxSpansLandscape(){
        return 5;
    }

    @Override
    protected int getLayoutMaxSpansPortrait(){
        // This portrait maximum equals the 4 returned by getLayoutMinSpans, while the landscape
        // maximum is 5.
        return 4;
    }

    @Override
    protected float getLayoutMinSpanSize(){
        return 180f;
    }

    @Override
    protected int getLayoutMinSpans(){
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
        return ActivityIntents.createIntent(this, Rss90541.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss90541;
    }

    @Override
    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs before the toolbar title is set and the swipe container is looked
        // up.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Rss90541_activity_title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        if (swipeRefreshLayout != null) {
            // Each pull calls loadFeed(true), and the spinner state is then left to onFeedStarted
            // and onRefreshStopped.
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                @Override
                public final void onRefresh() {
                    loadFeed(true);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // This menu is inflated before super runs, and the value super returns decides whether the
        // menu is shown.
        getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only delegates, because this class saves nothing of its own; after recreation its fields
        // start from their initializers and onCreate finds the container again.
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
        // Sets photo_feed_main, whose swipe_container view onCreate looks up; without that id the
        // spinner is never used.
        setContentView(R.layout.photo_feed_main);
    }
}
