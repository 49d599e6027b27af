/*
 * Drives the kitchen-feed list screen end to end under Robolectric. A local HTTP server serves
 * stub feed files, the launcher row is tapped to open the screen, and the RssService intent that
 * the screen starts is run by hand so the parsed items reach the content provider and then the
 * grid. The helper open builds the activity from the launcher's intent, runService runs the
 * service on the test thread, and settle pumps the main looper with short real sleeps so loaders
 * and image loads on other threads can finish. Tests then read the grid, the channel row's
 * last_update, the options menu, and the intents and broadcasts that were sent.
 */
package small.kitchen.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {

    /**
     * FEED is matched against both the channel table's link column and the service intent's "URL"
     * extra; through serve it maps to stubs/feeds/Rss90515.xml.
     */
    static final String FEED = "http://localhost:8089/Rss90515.xml";

    private HttpServer server;

    @Before
    public void serveFeeds() throws IOException {
        // A new server is bound before each test, and the next hook stops it, so the fixed port
        // 8089 is free again when the following test binds it.
        server = serve();
    }

    @After
    public void stopServing() {
        // A delay of 0 closes the listener at once without waiting for open exchanges.
        server.stop(0);
    }

    /** The README's feed server: stubs/feeds on port 8089. */
    static HttpServer serve() throws IOException {
        // A backlog of 0 lets the system pick its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            // The request path is resolved under stubs/feeds relative to the working directory, so
            // /Rss90515.xml reads stubs/feeds/Rss90515.xml and /img/red.png reads
            // stubs/feeds/img/red.png.
            File file = new File("stubs/feeds", exchange.getRequestURI().getPath());
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A missing file gets 404 and an existing file gets 200 with its exact byte count; a
            // length of -1 tells the server that no body follows, which also covers an empty
            // existing file.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Taps the feed's row of the launcher and starts the screen that it opens. */
    static RSSActivityBase open(String title) throws Exception {
        // The screen class is loaded from the intent's component name, so any feed screen the
        // launcher opens can be built; the cast fails if that class does not extend
        // RSSActivityBase.
        Intent intent = DashboardTest.tap(DashboardTest.start(), title);
        return (RSSActivityBase) Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs a started RssService intent, as the system would. */
    static void runService(Intent service) throws InterruptedException {
        // The service is only created, never started, and onHandleIntent runs on the test thread,
        // so the download and parse finish before the call returns.
        Robolectric.buildService(RssService.class, service).create().get().onHandleIntent(service);
        // The condition is always false here, so all ten rounds run: about 200 ms of looper time
        // and 100 ms of real sleep for the screen to react to what the service posted.
        settle(() -> false, 10);
    }

    /** Runs the main looper, with the loaders' and Glide's threads, until done or for the given rounds. */
    static void settle(BooleanSupplier done, int rounds) throws InterruptedException {
        // The condition is checked before each round, so a condition that is already true returns
        // without idling. If it never becomes true, the loop ends quietly after the given rounds
        // and the caller's assertions report the failure.
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            // idleFor advances the main looper's clock and runs the tasks that fall due; the real
            // sleep gives the other threads time to post their results before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The first feed, opened from the launcher and filled by the service that it started. */
    static RSSActivityBase openFilled() throws Exception {
        RSSActivityBase list = open("Modern Kitchens");
        // The next started service is the download that the screen requested when it opened.
        runService(shadowOf(list).getNextStartedService());
        // Waits up to 300 rounds for the three rows of the stub feed.
        settle(() -> grid(list).getChildCount() == 3, 300);
        return list;
    }

    static RecyclerView grid(Activity list) {
        return list.findViewById(R.id.recycler);
    }

    private static MenuItem refreshItem(Activity list) {
        // The refresh item's action view is expanded while a download runs and collapsed when it
        // ends, so the tests use it as the progress indicator.
        return shadowOf(list).getOptionsMenu().findItem(R.id.refresh);
    }

    private static Cursor channel() {
        // The channel row is selected by its link; callers must close the returned cursor.
        return RuntimeEnvironment.getApplication().getContentResolver()
                .query(FeedContract.ChannelTable.CONTENT_URI, null, "link = ?", new String[]{FEED}, null);
    }

    private static String lastUpdate() {
        try (Cursor c = channel()) {
            c.moveToFirst();
            // last_update is the empty string before the first download and a DateUtils-formatted
            // time after it.
            return c.getString(c.getColumnIndexOrThrow("last_update"));
        }
    }

    private static void setLastUpdate(int minutesAgo) {
        ContentValues values = new ContentValues();
        // The multiplication is done in long, so 6 minutes becomes 360000 ms. The value uses the
        // DateUtils format, which is the format the screen parses.
        values.put("last_update", DateUtils.format(new Date(System.currentTimeMillis() - minutesAgo * 60000L)));
        RuntimeEnvironment.getApplication().getContentResolver()
                .update(FeedContract.ChannelTable.CONTENT_URI, values, "link = ?", new String[]{FEED});
    }

    private static int thumbnailsShown(RecyclerView grid) {
        int shown = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Counts only the attached cells whose thumbnail ImageView already holds a drawable,
            // which means their image load has finished.
            shown += ((ImageView) grid.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() != null ? 1 : 0;
        }
        return shown;
    }

    /** The image that Glide was asked to load into the cell's thumbnail. */
    private static Object thumbnailModel(View cell) throws ReflectiveOperationException {
        // The thumbnail's view tag holds the image request. Its private field named model is read
        // by reflection, so renaming that field in Glide makes this helper throw
        // NoSuchFieldException.
        Object request = cell.findViewById(R.id.thumbnail).getTag();
        Field model = request.getClass().getDeclaredField("model");
        model.setAccessible(true);
        return model.get(request);
    }

    private static List<String> titles(Activity list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid(list).getChildCount(); i++) {
            // Titles come in child order, which is the grid's display order for the rows that are
            // laid out.
            titles.add(((TextView) grid(list).getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void aFeedRowListsTheServedItemsWithThumbnails() throws Exception {
        RSSActivityBase list = open("Modern Kitchens");
        assertEquals("Modern Kitchens", list.getTitle().toString());
        Intent service = shadowOf(list).getNextStartedService();
        assertEquals(RssService.class.getName(), service.getComponent().getClassName());
        assertEquals(FEED, service.getStringExtra("URL"));
        // The channel row exists as soon as the screen opens, with an empty last_update; without a
        // row, getString would throw.
        assertEquals("", lastUpdate());

        // The service runs inline here rather than through runService, so the queued broadcasts
        // can be handled one at a time.
        Robolectric.buildService(RssService.class, service).create().get().onHandleIntent(service);
        // runOneTask handles only the first posted task, so the indicator can be checked while it
        // is expanded, before the finishing notice collapses it.
        shadowOf(Looper.getMainLooper()).runOneTask(); // FEED_STARTING
        assertTrue(refreshItem(list).isActionViewExpanded());
        RecyclerView grid = grid(list);
        // The test waits for the images rather than the rows, because thumbnails arrive after the
        // titles.
        settle(() -> thumbnailsShown(grid) == 3, 300);
        assertEquals(Arrays.asList("Modern Kitchens 1", "Modern Kitchens 2", "Modern Kitchens 3"), titles(list));
        assertEquals(3, thumbnailsShown(grid));
        // each item's thumb, else its media link
        for (int i = 0; i < 3; i++) {
            // Item 1 has no thumb, so its media link, red.png, is loaded. Item 2 has the thumb
            // orange.png, which wins over its media link, green.png.
            assertEquals("http://localhost:8089/img/" + new String[]{"red", "orange", "blue"}[i] + ".png",
                    thumbnailModel(grid.getChildAt(i)));
        }
        assertFalse(refreshItem(list).isActionViewExpanded());
        // After the download, last_update holds a time that parses.
        assertNotNull(DateUtils.parse(lastUpdate()));
    }

    @Test
    public void theFeedIsDownloadedAgainOnlyAfterFiveMinutes() throws Exception {
        // The first screen fills the channel, which leaves last_update at the moment of the
        // download.
        openFilled();
        RSSActivityBase list = open("Modern Kitchens");
        // Reopening straight after that download starts no service, because last_update is recent.
        assertNull(shadowOf(list).getNextStartedService());
        // loadFeed reads the time to the second: start early in one
        while (System.currentTimeMillis() % 1000 > 500) {
            // The loop holds back until less than half of the current second is used, so the three
            // age checks below run inside the same second.
            Thread.sleep(10);
        }
        setLastUpdate(4);
        // loadFeed(false) is the path that consults last_update before it starts a download.
        list.loadFeed(false);
        assertNull(shadowOf(list).getNextStartedService());
        setLastUpdate(5);
        list.loadFeed(false);
        assertNull(shadowOf(list).getNextStartedService());
        // Ages of 4 and 5 minutes start nothing, and an age of 6 minutes starts a download, so a
        // download repeats only when more than five minutes have passed.
        setLastUpdate(6);
        list.loadFeed(false);
        assertEquals(FEED, shadowOf(list).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void refreshAndPullReloadAtOnceAndAnUnreachableFeedLeavesTheList() throws Exception {
        RSSActivityBase list = openFilled();
        // The menu refresh starts a download even though the feed was just fetched, unlike
        // loadFeed(false).
        shadowOf(list).clickMenuItem(R.id.refresh);
        runService(shadowOf(list).getNextStartedService());

        // With the server stopped, the next download cannot connect.
        server.stop(0);
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipe_container);
        swipe.setRefreshing(true);
        // The pull listener is a private field of SwipeRefreshLayout, so it is read by reflection
        // and called directly. setRefreshing(true) first puts the spinner in the state that a real
        // pull leaves it in.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        runService(shadowOf(list).getNextStartedService());
        // The failed download still turns off both the spinner and the menu indicator, and it
        // leaves the three rows that were already stored.
        assertFalse(swipe.isRefreshing());
        assertFalse(refreshItem(list).isActionViewExpanded());
        assertEquals(Arrays.asList("Modern Kitchens 1", "Modern Kitchens 2", "Modern Kitchens 3"), titles(list));
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is the finishing notice. The STARTING extra defaults to true in the
        // lookup, so a missing extra would fail the check.
        Intent processed = broadcasts.get(broadcasts.size() - 1);
        assertEquals("mqd.small.kitchen.design.intent.action.FEED_PROCESSED", processed.getAction());
        assertEquals(FEED, processed.getStringExtra("URL"));
        assertFalse(processed.getBooleanExtra("STARTING", true));
        // the refresh has ended: another one starts
        shadowOf(list).clickMenuItem(R.id.refresh);
        // Once the earlier refresh has ended, another menu refresh starts a new service.
        assertNotNull(shadowOf(list).getNextStartedService());
    }

    @Test
    public void aFeedScreenRefreshesItsOwnFeedAfterAnotherOpens() throws Exception {
        RSSActivityBase list = openFilled();
        RSSActivityBase other = open("Rustic Kitchens");
        // The second screen starts a download for its own feed URL.
        assertEquals("http://localhost:8089/Rss90516.xml", shadowOf(other).getNextStartedService().getStringExtra("URL"));
        shadowOf(list).clickMenuItem(R.id.refresh);
        // The first screen still refreshes FEED, so opening another feed does not replace this
        // screen's URL.
        assertEquals(FEED, shadowOf(list).getNextStartedService().getStringExtra("URL"));
    }

    @Test
    public void theShareControlSendsTitleAndLink() throws Exception {
        RSSActivityBase list = openFilled();
        grid(list).getChildAt(0).findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the item title, a colon and a space, then the item link, which for
        // item 1 is FEED + "#1".
        assertEquals("Modern Kitchens 1: " + FEED + "#1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void tappingAnItemOpensItsContentScreen() throws Exception {
        RSSActivityBase list = openFilled();
        // The second row is clicked, and POSITION is zero-based, so it arrives as 1.
        grid(list).getChildAt(1).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(RSSPhotoContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("POSITION", -1));
        try (Cursor c = channel()) {
            c.moveToFirst();
            // CHANNELID carries the _id of the channel row for FEED.
            assertEquals(c.getLong(c.getColumnIndexOrThrow("_id")), intent.getLongExtra("CHANNELID", -1));
        }
        assertEquals("Modern Kitchens", intent.getStringExtra("FEED_LIST_ACTIVITY_TITLE"));
        Intent up = intent.getParcelableExtra("UP_INTENT");
        // UP_INTENT targets the feed's own screen class, so the content screen can return to this
        // list.
        assertEquals(Rss90515.class.getName(), up.getComponent().getClassName());
    }

    @Test
    public void upOpensTheLauncher() throws Exception {
        RSSActivityBase list = open("Modern Kitchens");
        shadowOf(list).clickMenuItem(android.R.id.home);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(Dashboard.class.getName(), intent.getComponent().getClassName());
        // Up both starts the launcher and finishes this screen.
        assertTrue(list.isFinishing());
    }

    @Test
    public void aChannelIsInsertedOncePerLink() {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("link", FEED);
        Uri first = cr.insert(FeedContract.ChannelTable.CONTENT_URI, values);
        // A second insert with the same link returns the first row's URI instead of creating a new
        // row.
        assertEquals(first, cr.insert(FeedContract.ChannelTable.CONTENT_URI, values));
        values.put("link", "http://localhost:8089/Rss90516.xml");
        // A different link produces a new row with its own URI.
        assertNotEquals(first, cr.insert(FeedContract.ChannelTable.CONTENT_URI, values));
        try (Cursor c = cr.query(first, null, null, null, null)) {
            // Querying the URI returned by insert yields exactly that one row.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertEquals(FEED, c.getString(c.getColumnIndexOrThrow("link")));
        }
    }

    @Test
    public void feedsAreParsedWithTheirImagesAndDates() throws Exception {
        List<ContentValues> items;
        try (InputStream in = new FileInputStream("stubs/feeds/Rss90515.xml")) {
            // parse returns one ContentValues per item, in feed order.
            items = RssService.parse(in, true);
        }
        assertEquals(3, items.size());
        ContentValues enclosure = items.get(0);
        assertEquals("Modern Kitchens 1", enclosure.getAsString("title"));
        assertEquals(FEED + "#1", enclosure.getAsString("link"));
        assertEquals("<p>A red kitchen.</p>", enclosure.getAsString("description"));
        assertEquals("http://localhost:8089/img/red.png", enclosure.getAsString("media_link"));
        // The first item has a media link but no thumb.
        assertNull(enclosure.getAsString("thumb"));
        // The expected pubdate is built with DateUtils.format, so the check holds whatever format
        // string DateUtils uses.
        assertEquals(DateUtils.format(Date.from(Instant.parse("2025-06-03T09:00:00Z"))), enclosure.getAsString("pubdate"));
        ContentValues media = items.get(1);
        assertEquals("<p>A <b>green</b> kitchen.</p>", media.getAsString("content"));
        assertEquals("http://localhost:8089/img/green.png", media.getAsString("media_link"));
        // The second item has both fields, and they point to different images.
        assertEquals("http://localhost:8089/img/orange.png", media.getAsString("thumb"));
        assertEquals(DateUtils.format(Date.from(Instant.parse("2025-06-01T09:00:00Z"))), items.get(2).getAsString("pubdate"));

        try (InputStream in = new FileInputStream("stubs/feeds/Rss90515.xml")) {
            // With the flag false, the second item gets no media_link.
            assertNull(RssService.parse(in, false).get(1).getAsString("media_link"));
        }
        // Text that cannot be parsed yields null instead of throwing.
        assertNull(DateUtils.parse("yesterday"));
    }
}
