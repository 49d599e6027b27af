/*
 * Abstract pager screen that shows one feed channel's items one per page, started with the extras
 * that RSSActivityBase.onItemClick sets. onCreate reads those extras, builds the subclass's pager
 * adapter and starts a CursorLoader over the channel's items in the same newest-first order as the
 * list. onLoadFinished swaps the cursor in and jumps to the passed position. The options menu adds
 * a share item that sends the current page's title and link, and Home launches the passed up
 * intent when there is one.
 */
package small.kitchen.design;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import mqd.small.kitchen.design.ads.AdUnitIds;

public abstract class RSSContentActivity extends AndromoActivity
        implements LoaderManager.LoaderCallbacks, ViewPager.OnPageChangeListener {

    protected ViewPager viewPager;
    protected CursorPagerAdapter pagerAdapter;
    String feedTitle = "";
    boolean openLinkInApp = false;
    int selectedPosition = -1;
    /**
     * Stays 0 when the activity is started without extras, which selects items for channel 0.
     */
    private long channelId = 0;
    /**
     * Page to show once items load; it stays -1 when there are no extras.
     */
    private int position = -1;
    private boolean onlyShowFeedItems = false;
    private Intent upIntent;
    private boolean suppressAdmob;
    private boolean suppressAds;

    /**
     * Falls back from content to description to summary, treating null or empty as missing. For
     * example, content "" and description null give the summary, and a null summary gives "". An
     * empty but non-null summary is returned as "".
     */
    protected static String getBodyText(Cursor c) {
        String text = c.getString(c.getColumnIndexOrThrow("content"));
        if (text == null || text.equals("")) {
            text = c.getString(c.getColumnIndexOrThrow("description"));
        }
        if (text == null || text.equals("")) {
            text = c.getString(c.getColumnIndexOrThrow("summary"));
            if (text == null) {
                text = "";
            }
        }
        return text;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return feedTitle;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    protected abstract CursorPagerAdapter createPagerAdapter();

    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Missing extras default to page 0 and channel -1.
            position = extras.getInt("POSITION", 0);
            channelId = extras.getLong("CHANNELID", -1);
            feedTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
            openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
            suppressAdmob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
            onlyShowFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);
            // readExtras runs after the shared extras are read, so a subclass sees them already
            // set and can read its own keys from the same bundle.
            readExtras(extras);
        }
        // A missing title extra yields null here, which is replaced by an empty string.
        if (feedTitle == null) {
            feedTitle = "";
        }
        setToolbarTitle(feedTitle);
        viewPager = findPager();
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        // Loader id 1 matches the only case handled in onLoadFinished.
        getSupportLoaderManager().initLoader(1, null, this);
        // suppressAds skips the ad entirely, while suppressAdmob is passed on to AdLoader.
        if (!suppressAds) {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadAd(this, adLayout, AdUnitIds.CONTENT, suppressAdmob);
        }
    }

    protected abstract void readExtras(Bundle extras);

    protected abstract ViewPager findPager();

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        String[] projection = new String[]{"_id",
                "title",
                "summary",
                "description",
                "content",
                "link",
                "media_link",
                "pubdate",
                "_data", "thumb"};

        String selection = "channel_id = ?";
        String channelIdFilter = Long.toString(channelId);
        String[] selectionArgs = new String[]{channelIdFilter};
        // When a refresh date is stored under this channel id, the query is narrowed to items
        // whose last_update is on or after it. Without a stored date, all of the channel's items
        // are shown.
        if (onlyShowFeedItems) {
            SharedPreferences dates = getSharedPreferences("mqd.small.kitchen.design.RssRefreshDates", MODE_PRIVATE);
            String lastUpdate = null;
            if (dates != null) {
                lastUpdate = dates.getString(channelIdFilter, null);
            }
            if (lastUpdate != null) {
                selection = "channel_id = ?" + " AND last_update >= ?";
                selectionArgs = new String[]{channelIdFilter, lastUpdate};
            }
        }
        return new CursorLoader(this, FeedContract.ItemTable.CONTENT_URI, projection,
                selection, selectionArgs, "pubdate DESC, _id");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(getOptionsMenuRes(), menu);
        // Adds a share item on top of the subclass's menu, always shown as an action with an icon;
        // it is handled in onOptionsItemSelected.
        MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareItem != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        if (!suppressAds) {
            LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
            AdLoader.loadAd(this, adLayout, AdUnitIds.CONTENT, suppressAdmob);
        }
    }

    protected abstract int getOptionsMenuRes();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        Cursor c = (Cursor) cursor;
        switch (loader.getId()) {
            case 1:
                if (pagerAdapter != null) {
                    pagerAdapter.swapCursor(c);
                }
                if (viewPager != null) {
                    // Runs on every load, so a reload returns to the position passed in.
                    // onPageSelected is called directly so that the page hook runs for that first
                    // page.
                    viewPager.setCurrentItem(position, false);
                    onPageSelected(position);
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Releases the cursor held by the adapter.
        pagerAdapter.swapCursor(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        Intent intent = null;
        switch (id) {
            // Share leaves the switch and falls through to the sharing code below; every other
            // item returns inside the switch.
            case R.id.share:
                break;
            case android.R.id.home:
                if (upIntent != null) {
                    Navigator.launch(RSSContentActivity.this, upIntent);
                    return true;
                }
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
        int currentItem = viewPager.getCurrentItem();
        Cursor c = pagerAdapter.getCursor();
        // Needs a non-empty cursor; the cursor is moved to the visible page, and the text uses the
        // same "title: link" form as the list.
        if (currentItem >= 0 && c != null && c.getCount() > 0) {
            c.moveToPosition(currentItem);
            String title = c.getString(c.getColumnIndexOrThrow("title"));
            String link = c.getString(c.getColumnIndexOrThrow("link"));
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, (title.equals("") ? title : title + ": ") + link);
        }
        // The send intent is started directly, with no chooser.
        if (intent != null) {
            startActivity(intent);
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Empty hook, also called directly from onLoadFinished.
     */
    @Override
    public void onPageSelected(int position) {

    }
}
