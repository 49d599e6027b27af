/*
 * Abstract list screen for one RSS feed whose URL, titles, theme and detail activity come from the
 * subclass. loadFeed finds the channel row for the URL, decides whether its items are stale, and
 * if so starts RssService to fetch them; a CursorLoader then shows that channel's items in the
 * recycler. Two broadcast receivers track fetching. The start receiver lives from onCreate or
 * onResume until onPause and shows the refresh indicator. The response receiver exists only while
 * a fetch is outstanding, and on completion it hides the indicator and stamps the channel's
 * last_update. Item clicks open a detail activity or the browser, depending on the link-open mode.
 */
package small.kitchen.design;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

public abstract class RSSActivityBase extends AndromoRecyclerActivity
        implements LoaderManager.LoaderCallbacks, PhotoFeedAdapter.ItemClickListener, PhotoFeedAdapter.ItemShareListener {

    /**
     * Non-null only while a fetch started by loadFeed is outstanding; loadFeed does nothing while
     * it is set, so one activity runs at most one fetch at a time.
     */
    private RSSResponseReceiver responseReceiver;
    private String feedUrl;
    /**
     * -1 means not yet resolved; onCreate only fills it from ActivityIntents when it is still -1,
     * so a value set before then is kept.
     */
    int feedTitleId = -1;
    /**
     * Stays -1 until loadFeed finds the channel row; onCreateLoader filters items by this id, so
     * loadFeed has to run before the loader is created.
     */
    private long channelId = -1;
    private MenuItem refreshItem;
    /**
     * Remembers a showRefreshing call made before the menu existed, so onCreateOptionsMenu can
     * replay it once refreshItem is known.
     */
    private boolean refreshPending;
    private RSSStartReceiver startReceiver;

    /**
     * onCreate and onResume both call this, and the null check keeps the receiver from being
     * registered twice; onPause unregisters it and resets the field to null.
     */
    private void registerStartReceiver() {
        if (startReceiver == null) {
            IntentFilter statusIntentFilter;
            statusIntentFilter = new IntentFilter("mqd.small.kitchen.design.intent.action.FEED_STARTING");
            statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            startReceiver = new RSSStartReceiver();
            registerReceiver(startReceiver, statusIntentFilter);
        }
    }

    protected abstract int getLinkOpenMode();

    protected abstract String getFeedUrl();

    protected abstract String getFeedType();

    protected abstract String getFeedTitle();

    protected abstract Class<?> getTargetActivity();

    @Override
    protected String getActivityTitleForAnalytics() {
        return getFeedTitle();
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return getFeedType();
    }

    protected abstract Intent getUpIntent();

    protected abstract int getThemeResourceId();

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        feedUrl = getFeedUrl();
        // A title id preset before onCreate is left untouched.
        if (feedTitleId == -1) {
            feedTitleId = ActivityIntents.getFeedTitleId(this);
        }
        registerStartReceiver();
        // Must come before initLoader, because loadFeed sets the channelId that the loader's
        // selection uses.
        loadFeed(false);
        // An empty or missing URL starts no loader, so the list stays empty.
        if (feedUrl != null && !feedUrl.equals("")) {
            getSupportLoaderManager().initLoader(1, null, this);
        }
        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adView);
    }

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

        // Limits rows to this channel and orders them newest first, with _id breaking ties;
        // RSSContentActivity uses the same order, so a list position indexes the same row there.
        String selection = "channel_id = ?";
        String[] selectionArgs = new String[]{Long.toString(channelId)};
        return new CursorLoader(this, FeedContract.ItemTable.CONTENT_URI, projection,
                selection, selectionArgs, "pubdate DESC, _id");
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Drops the cursor so the adapter no longer holds rows from a reset loader.
        swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        // Loader id 1 is the only loader this class starts.
        switch (loader.getId()) {
            case 1:
                swapCursor(cursor);
                break;
        }
    }

    protected abstract void prepareLaunch(Intent i);

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public final void onItemClick(Cursor c, final int position) {
        // Negative positions are ignored.
        if (position >= 0) {
            String link = c.getString(c.getColumnIndexOrThrow("link"));
            Intent linkIntent = null;
            // getLinkOpenMode must return 1 to 3; for example mode 2 reads actionMap[1], which
            // holds IN_APP, while 0 or 4 would index outside the array.
            switch (LinkOpenMapHolder.actionMap[getLinkOpenMode() - 1]) {
                // INTERNAL and IN_APP both open the target activity and differ only in the
                // OPEN_LINK_IN_APP flag; CLEAR_TOP brings an instance already in the back stack to
                // the top instead of stacking a new one.
                case LinkOpenMode.INTERNAL:
                    linkIntent = new Intent(this, getTargetActivity());
                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    linkIntent.putExtra("OPEN_LINK_IN_APP", false);
                    break;
                case LinkOpenMode.IN_APP:
                    linkIntent = new Intent(this, getTargetActivity());
                    linkIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    linkIntent.putExtra("OPEN_LINK_IN_APP", true);
                    break;
                // BROWSER opens the link itself and leaves linkIntent null, so the extras and
                // launch steps below are skipped; a device with no handler for the link gets a
                // toast.
                case LinkOpenMode.BROWSER:
                    try {
                        DeviceCapabilities.openBrowser(this, link);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
            if (linkIntent != null) {
                // RSSContentActivity reads these extras: POSITION picks the first page shown, and
                // CHANNELID drives its item query.
                linkIntent.putExtra("POSITION", position);
                linkIntent.putExtra("CHANNELID", channelId);
                linkIntent.putExtra("FEED_LIST_ACTIVITY_TITLE",
                        ActivityIntents.getFeedTitle(this, feedTitleId));
                linkIntent.putExtra("SUPPRESS_ADMOB", false);
                linkIntent.putExtra("SUPPRESS_ADS", false);
                linkIntent.putExtra("UP_INTENT", getUpIntent());
                linkIntent.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
                linkIntent.putExtra("ThemeResourceId", getThemeResourceId());
            }
            if (linkIntent != null) {
                // prepareLaunch runs after the shared extras are set, so a subclass can add extras
                // or replace these.
                prepareLaunch(linkIntent);
                try {
                    // A missing target activity is ignored silently.
                    Navigator.launch(this, linkIntent);
                } catch (ActivityNotFoundException e) {
                    // Ignore
                }
            }
        }
    }

    @Override
    public final void onItemShare(Cursor c, int position) {
        if (position >= 0) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");

            String title = c.getString(c.getColumnIndexOrThrow("title"));
            String link = c.getString(c.getColumnIndexOrThrow("link"));
            sendIntent.putExtra(Intent.EXTRA_TEXT, (title.equals("") ? title : title + ": ") + link);
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share_using)));
        }
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu can be created after a fetch has already begun, so a pending indicator request
        // is applied here.
        refreshItem = menu.findItem(R.id.refresh);
        if (refreshPending) {
            showRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.refresh:
                // A forced load skips the five-minute staleness check and always fetches.
                loadFeed(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The insert passes the feed URL as both title and link, and the returned uri is queried for
     * the row's last_update, with its id kept as channelId. A fetch happens when it is forced, or
     * when last_update is empty or unparseable, or when last_update plus five minutes is earlier
     * than now. For example, last_update 10:00 and now 10:04 give 10:05 later than 10:04, so
     * nothing is fetched; now 10:06 gives a negative comparison, so it fetches. If now cannot be
     * parsed, result stays -1 and a fetch happens.
     */
    public final void loadFeed(boolean force) {
        if (responseReceiver == null && feedUrl != null && !feedUrl.equals("")) {
            ContentResolver cr = getContentResolver();
            Uri uri;
            ContentValues values = new ContentValues();
            values.put("title", feedUrl);
            values.put("link", feedUrl);
            uri = cr.insert(FeedContract.ChannelTable.CONTENT_URI, values);
            String now = DateUtils.now();
            boolean update = false;
            Cursor c = cr.query(uri, null, null, null, null);
            // If the query returns no cursor or no row, update stays false and channelId keeps its
            // earlier value.
            if (c != null) {
                if (c.moveToFirst()) {
                    channelId = ContentUris.parseId(uri);
                    if (!force) {
                        // Refresh only when the last update is more than five minutes old
                        String lastUpdate = c.getString(c.getColumnIndexOrThrow("last_update"));
                        if (lastUpdate != null && !lastUpdate.equals("")) {
                            Date lastUpdateDate = DateUtils.parse(lastUpdate);
                            if (lastUpdateDate != null) {
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(lastUpdateDate);
                                cal.add(Calendar.MINUTE, 5);
                                Date alarmDate = cal.getTime();
                                Date nowDate = DateUtils.parse(now);
                                int result = -1;
                                if (alarmDate != null && nowDate != null) {
                                    result = alarmDate.compareTo(nowDate);
                                }
                                if (result < 0) {
                                    update = true;
                                }
                            } else {
                                update = true;
                            }
                        } else {
                            update = true;
                        }
                    } else {
                        update = true;
                    }
                    c.close();
                }
            }
            if (update) {
                // onFeedStarted is called only for loads that are not forced.
                if (!force) {
                    onFeedStarted();
                }
                // The receiver is registered before the service starts, so the completion
                // broadcast cannot arrive with nothing listening.
                IntentFilter statusIntentFilter;
                statusIntentFilter = new IntentFilter("mqd.small.kitchen.design.intent.action.FEED_PROCESSED");
                statusIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
                responseReceiver = new RSSResponseReceiver();
                registerReceiver(responseReceiver, statusIntentFilter);
                // Blanking last_update marks the channel stale while the fetch runs, so a fetch
                // cut short (onPause stops the service) is retried by the next loadFeed(false).
                values = new ContentValues();
                values.put("last_update", "");
                cr.update(FeedContract.ChannelTable.CONTENT_URI, values, "_id=?",
                        new String[]{"" + channelId});
                // URL and CHANNEL_ID tell the service which feed to fetch and which channel rows
                // to fill.
                Intent serviceIntent = new Intent(this, RssService.class);
                serviceIntent.putExtra("URL", feedUrl);
                serviceIntent.putExtra("CHANNEL_ID", channelId);
                serviceIntent.putExtra("MEDIA_SUPPORT", true);
                serviceIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
                startService(serviceIntent);
            } else {
                unregisterResponseReceiver();
            }
        }
    }

    protected abstract void onFeedStarted();

    protected abstract void onRefreshStopped();

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Everything tied to an active fetch is torn down here; onResume re-registers the start
        // receiver and calls loadFeed(false), which fetches again if last_update is still blank.
        if (startReceiver != null) {
            unregisterReceiver(startReceiver);
            startReceiver = null;
        }
        unregisterResponseReceiver();
        hideRefreshing();
        Intent serviceIntent = new Intent(this, RssService.class);
        stopService(serviceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerStartReceiver();
        loadFeed(false);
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
     * Plain int constants numbered from 1; values returns a copy, so callers cannot alter
     * allModes, and its length sizes LinkOpenMapHolder.actionMap.
     */
    public static final class LinkOpenMode {

        public static final int INTERNAL = 1;
        public static final int IN_APP = 2;
        public static final int BROWSER = 3;
        private static final int[] allModes = {INTERNAL, IN_APP, BROWSER};

        public static int[] values() {
            return allModes.clone();
        }
    }


    /**
     * Safe to call repeatedly, because the null check means an already-dropped receiver is not
     * unregistered a second time.
     */
    protected final void unregisterResponseReceiver() {
        if (responseReceiver != null) {
            unregisterReceiver(responseReceiver);
            responseReceiver = null;
        }
    }

    /**
     * Expands the refresh item's action view to show the indicator; without a menu yet, it records
     * the request in refreshPending instead.
     */
    protected final void showRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.expandActionView(refreshItem);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * onRefreshStopped runs even when no menu item exists, and any pending show request is
     * cancelled.
     */
    protected final void hideRefreshing() {
        if (refreshItem != null) {
            MenuItemCompat.collapseActionView(refreshItem);
        }
        onRefreshStopped();
        refreshPending = false;
    }

    public class RSSStartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            // Only broadcasts for this activity's own feed URL show the indicator.
            if (url != null && url.equals(feedUrl)) {
                showRefreshing();
            }
        }
    }

    public class RSSResponseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("URL");
            boolean starting = intent.getBooleanExtra("STARTING", false);
            if (intent.getAction().equals("mqd.small.kitchen.design.intent.action.FEED_STARTING")) {
                showRefreshing();
            } else {
                // For this feed, STARTING false means the fetch finished. The indicator is hidden,
                // the receiver is dropped, and the current time is written as last_update, which
                // restarts the five-minute window. STARTING true keeps the indicator showing.
                if (url != null && url.equals(feedUrl)) {
                    if (!starting) {
                        hideRefreshing();
                        unregisterResponseReceiver();
                        String now = DateUtils.now();
                        ContentResolver cr = getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("last_update", now);
                        cr.update(FeedContract.ChannelTable.CONTENT_URI, values, "_id=?",
                                new String[]{"" + channelId});
                    } else {
                        showRefreshing();
                    }
                }
            }
        }
    }
}
