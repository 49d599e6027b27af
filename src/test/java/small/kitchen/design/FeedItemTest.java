/*
 * Robolectric tests of the feed item screen. A local feed server from FeedListTest runs for each
 * test. open builds RSSPhotoContentActivity from an intent and waits until its pager has pages.
 * page and pageAt return the current fragment's view, and text and body read a text view and the
 * HTML given to the body web view. Tests either arrive through the list screen of the served feed,
 * or insert channels and items through the content resolver to drive body choice, an empty
 * channel, share and Up. The last test drives WebViewPager.canScroll with a web view of fixed
 * scroll measures.
 */
package small.kitchen.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class FeedItemTest {

    /**
     * A fresh server for each test, stopped after it.
     */
    private HttpServer server;

    @Before
    public void serveFeeds() throws IOException {
        server = FeedListTest.serve();
    }

    @After
    public void stopServing() {
        // Zero stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    /** The item screen as the list opens it. */
    static RSSPhotoContentActivity open(Intent intent) throws InterruptedException {
        RSSPhotoContentActivity item = Robolectric.buildActivity(RSSPhotoContentActivity.class, intent).setup().get();
        // Waits with FeedListTest.settle until the pager's adapter has at least one page.
        FeedListTest.settle(() -> item.viewPager.getAdapter().getCount() > 0, 300);
        return item;
    }

    /** The page that the pager shows. */
    static View page(ViewPager pager) {
        // Asks the adapter for the fragment at the current position and takes its view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The list's second item, tapped, as the item screen opens it. */
    private static RSSPhotoContentActivity openSecondItem() throws Exception {
        RSSActivityBase list = FeedListTest.openFilled();
        // Child one of the grid is the second item, so the screen should open on position one.
        FeedListTest.grid(list).getChildAt(1).performClick();
        return open(shadowOf(list).getNextStartedActivity());
    }

    private static String body(View page) {
        // Robolectric's web view shadow records the last loadDataWithBaseURL call. A page that
        // loaded its link instead has no such record, so this only suits pages that show the HTML
        // text.
        return shadowOf((WebView) page.findViewById(R.id.body)).getLastLoadDataWithBaseURL().data;
    }

    private static String sharedText(RSSPhotoContentActivity item) {
        shadowOf(item).clickMenuItem(R.id.share);
        // Share must start an ACTION_SEND; its text extra is what is compared.
        Intent send = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void tappingTheSecondItemOpensItsPage() throws Exception {
        RSSPhotoContentActivity item = openSecondItem();
        // The screen's title is the channel's, while the page shows the item's own title.
        assertEquals("Modern Kitchens", item.getTitle().toString());
        assertEquals(1, item.viewPager.getCurrentItem());
        View page = page(item.viewPager);
        assertEquals("Modern Kitchens 2", text(page, R.id.title));
        // The expected label is made the same way, from the served item's pubDate and the current
        // time.
        assertEquals(DateUtils.relative(Date.from(Instant.parse("2025-06-02T09:00:00Z")), new Date()),
                text(page, R.id.published));
        assertEquals("<p>A <b>green</b> kitchen.</p>", body(page));

        item.viewPager.setCurrentItem(2);
        assertEquals("Modern Kitchens 3", text(page(item.viewPager), R.id.title));
    }

    @Test
    public void shareSendsTheCurrentItemsTitleAndLink() throws Exception {
        // Shared text is the title, a colon and the link; the second item's link is the feed URL
        // with #2.
        assertEquals("Modern Kitchens 2: " + FeedListTest.FEED + "#2", sharedText(openSecondItem()));
    }

    @Test
    public void upOpensTheFeedList() throws Exception {
        RSSPhotoContentActivity item = openSecondItem();
        shadowOf(item).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(item).getNextStartedActivity();
        // Up goes to the list screen of the UP_INTENT extra, with CLEAR_TOP so the existing list
        // is reused.
        assertEquals(Rss90515.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // opened with no UP_INTENT, Up shares nothing
        Intent noUp = new Intent(item.getIntent());
        noUp.removeExtra("UP_INTENT");
        RSSPhotoContentActivity orphan = open(noUp);
        shadowOf(orphan).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(orphan).getNextStartedActivity());
    }

    private static void insertItem(ContentResolver cr, long channelId, String title, String content,
                                   String description, String summary) {
        ContentValues values = new ContentValues();
        values.put("channel_id", channelId);
        values.put("title", title);
        // The link is built from the summary, which keeps each item's link distinct and makes the
        // third item's shared text predictable.
        values.put("link", "http://localhost/" + summary);
        values.put("content", content);
        values.put("description", description);
        values.put("summary", summary);
        cr.insert(FeedContract.ItemTable.CONTENT_URI, values);
    }

    private static long insertChannel(ContentResolver cr, String link) {
        ContentValues channel = new ContentValues();
        channel.put("link", link);
        // The inserted row's URI ends in its id, which items use as channel_id.
        return ContentUris.parseId(cr.insert(FeedContract.ChannelTable.CONTENT_URI, channel));
    }

    @Test
    public void pagesShowTheFirstTextOfContentDescriptionAndSummary() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long channelId = insertChannel(cr, "http://localhost/feed");
        // The first item has content "c". The second has empty content, so "d" is expected. The
        // third has null content and description, so "s" is expected, and it also has no title and
        // no pubdate.
        insertItem(cr, channelId, "Content", "c", "d", "s");
        insertItem(cr, channelId, "Description", "", "d", "s");
        insertItem(cr, channelId, "", null, null, "s");
        // Opened with CHANNELID only, as a screen without a list behind it.
        RSSPhotoContentActivity item = open(new Intent().putExtra("CHANNELID", channelId));

        assertEquals(Arrays.asList("c", "d", "s"), Arrays.asList(body(pageAt(item, 0)), body(pageAt(item, 1)),
                body(pageAt(item, 2))));
        // no date: none is shown
        assertEquals("", text(pageAt(item, 2), R.id.published));
        // no title: the link alone is shared
        assertEquals("http://localhost/s", sharedText(item));
    }

    @Test
    public void aChannelWithNoItemsShowsItsMenuAndSharesNothing() throws Exception {
        long channelId = insertChannel(RuntimeEnvironment.getApplication().getContentResolver(), "http://localhost/empty");
        RSSPhotoContentActivity item = Robolectric.buildActivity(RSSPhotoContentActivity.class,
                new Intent().putExtra("CHANNELID", channelId)).setup().get();
        // First waits for the cursor to arrive even though it holds no rows.
        FeedListTest.settle(() -> item.pagerAdapter.getCursor() != null, 300);
        // The condition never holds, so settle runs to its bound of 5 before the menu is read.
        FeedListTest.settle(() -> false, 5);
        // Share is still in the menu. With no row to move to, the menu without refresh is used.
        assertNotNull(shadowOf(item).getOptionsMenu().findItem(R.id.share));
        shadowOf(item).clickMenuItem(R.id.share);
        assertNull(shadowOf(item).getNextStartedActivity());
    }

    private static View pageAt(RSSPhotoContentActivity item, int position) {
        // Moves the pager first so that page returns the requested position's view.
        item.viewPager.setCurrentItem(position);
        return page(item.viewPager);
    }

    @Test
    public void relativeDatesCountBackFromNow() {
        Date now = new Date();
        // An instant five minutes before now reads as "5 minutes ago".
        assertEquals("5 minutes ago", DateUtils.relative(new Date(now.getTime() - 5 * 60000), now));
    }

    @Test
    public void theWebViewScrollsUntilItsEdgeAndThenThePagerPages() {
        Context context = RuntimeEnvironment.getApplication();
        // An array so the anonymous web view reads the offset the test changes later.
        int[] offset = {0};
        // 1000 pixels of content, 300 of them shown
        ExtendedWebView web = new ExtendedWebView(context) {
            @Override
            protected int computeHorizontalScrollRange() {
                return 1000;
            }

            @Override
            protected int computeHorizontalScrollExtent() {
                return 300;
            }

            @Override
            protected int computeHorizontalScrollOffset() {
                return offset[0];
            }
        };
        WebViewPager pager = new WebViewPager(context, null);
        // dx < 0 drags to the left, towards the content on the right
        assertTrue(pager.canScroll(web, false, -10, 0, 0));
        assertFalse(pager.canScroll(web, false, 10, 0, 0));
        // Near the right edge, a leftward drag goes to the pager and a rightward drag scrolls the
        // web view.
        offset[0] = 699;
        assertFalse(pager.canScroll(web, false, -10, 0, 0));
        assertTrue(pager.canScroll(web, false, 10, 0, 0));
    }
}
