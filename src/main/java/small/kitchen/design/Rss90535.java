/*
 * Rss90535 is an activity for one RSS photo feed. It extends RSSActivityBase and answers its hooks
 * with this screen's values, such as the feed address and title from string resources, a
 * PhotoFeedAdapter, grid constants, a theme and RSSPhotoContentActivity as target. onCreate wires
 * a SwipeRefreshLayout so a swipe calls loadFeed(true), and onFeedStarted and onRefreshStopped
 * switch its spinner on and off. The binding helper and the parent checker are static, so all
 * instances of the class share them.
 */
package small.kitchen.design;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss90535 extends RSSActivityBase {

    // STATICS

    private static PhotoItemBindingUtils cachedItemBindingUtils = null;
    /**
     * Static, so every instance of Rss90535 uses this one checker; isParentReachable hands it the
     * current activity and the string "material".
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    // MEMBERS



    private SwipeRefreshLayout swipeRefreshLayout;

    private final boolean photoWallpaperEnabled = true;
    private final boolean photoDownloadEnabled = true;
    private final boolean photoTextEnabled = true;
    private boolean swipeRefreshEnabled = true;
    private boolean optionsMenuEnabled = true;


    // METHODS

    @Override
    protected RecyclerView.Adapter createAdapter() {
        // The activity itself fills the adapter's first three parameters, so it must keep matching
        // all three parameter types; the aspect ratio is passed as the text "16:9".
        return new PhotoFeedAdapter(this, this, this, "16:9");
    }

    /**
     * Sets three boolean extras, each true, on the given intent; the keys are plain strings, so
     * whatever reads them must use the same spelling.
     */
    @Override
    protected final void prepareLaunch(final Intent intent) {
        intent.putExtra("PHOTO_WALLPAPER", true);
        intent.putExtra("PHOTO_DOWNLOAD", true);
        intent.putExtra("PHOTO_TEXT", true);
    }

    @Override
    protected final String getFeedUrl() {
        return getString(R.string.Rss90535_rss_feed_url);
    }

    @Override
    protected final String getFeedType() {
        return "RSS Photo Feed";
    }

    @Override
    protected final String getFeedTitle() {
        return getString(R.string.Rss90535_activity_title);
    }

    /**
     * swipeRefreshLayout is null until onCreate finds it, and stays null if the layout lacks
     * swipe_container, so this hook and onFeedStarted check it before calling setRefreshing.
     */
    @Override
    protected final void onRefreshStopped() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected final void onFeedStarted() {
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    protected final Class<?> getTargetActivity() {
        // Returns content activity.
        return RSSPhotoContentActivity.class;
    }


    // RESOURCE METHODS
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

    /**
     * Built on the first call and kept in a static field, so later instances of Rss90535 get the
     * same PhotoItemBindingUtils object back.
     */
    @Override
    public ItemBindingUtils getItemBindingUtils() {
        if (cachedItemBindingUtils == null) {
            cachedItemBindingUtils = new PhotoItemBindingUtils();
        }
        return cachedItemBindingUtils;
    }

    @Override
    protected int getLayoutColumns() {
        return 3;
    }

    @Override
    protected int getLayoutStyle() {
        return 1;
    }

    @Override
    protected boolean getLayoutMatchNaturalSpanSize() {
        return true;
    }

    @Override
    protected float getLayoutMaxSpanSize() {
        return 0;
    }

    @Override
    protected int getLayoutMaxSpansLandscape() {
        return 5;
    }

    /**
     * Portrait allows at most 4 spans and getLayoutMinSpans also returns 4, so in portrait the
     * minimum and maximum span counts match; landscape allows up to 5.
     */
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected final Intent getUpIntent() {
        return ActivityIntents.createIntent(this, Rss90535.class);
    }

    @Override
    protected final int getThemeResourceId() {
        return R.style.ActivityTheme_Rss90535;
    }

    @Override
    protected final int getLinkOpenMode() {
        return RSSActivityBase.LinkOpenMode.INTERNAL;
    }



    /***************** OVERRIDES ***********************/
    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(final Bundle savedState) {
        super.onCreate(savedState);

        setToolbarTitle(R.string.Rss90535_activity_title);

        // Swipe to refresh
        this.swipeRefreshLayout = findViewById(R.id.swipe_container);
        // With no swipe_container in the layout, no listener is set and both spinner hooks skip
        // their work.
        if (this.swipeRefreshLayout != null) {
            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public final void onRefresh() {
                    // Every swipe goes through the base class's loadFeed, always with true as its
                    // argument.
                    loadFeed(true);
                }
            });
        }
    }


    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_feed_main);
    }


    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflate the menu; this adds items to the action bar if present.
        this.getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        // The menu is inflated before super runs and super's return value is passed on, so the
        // base class still decides the result.
        return super.onCreateOptionsMenu(menu);
    }





    /********** CALLBACKS *********************/


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Only super's state is saved; swipeRefreshLayout is not stored but found again in
        // onCreate when the activity is recreated.
        super.onSaveInstanceState(outState);
    }

}
