/*
 * Item screen of a feed channel. The base activity's pager gets a ClassicPagerAdapter, which
 * builds one RSSContentFragment from each cursor row. This class supplies the pager view, the
 * layout and the options menu resource. The menu choice reads the adapter's cursor at the pager's
 * current position, so it needs both pagerAdapter and viewPager to be non-null before it can offer
 * refresh.
 */
package small.kitchen.design;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

/**
 * Detail pager that shows one RSSContentFragment for each item row of the channel.
 */
public class RSSPhotoContentActivity extends RSSContentActivity {

    public final class ClassicPagerAdapter extends CursorPagerAdapter {

        public ClassicPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(context, fragmentManager);
        }

        @Override
        public final Fragment createFragment(Cursor cursor) {
            String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
            String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
            String text = getBodyText(cursor);
            // Stays "" when the row has no pubdate, an empty one, or one DateUtils cannot parse;
            // the page then shows an empty label.
            String published = "";
            String dateString = cursor.getString(cursor
                    .getColumnIndexOrThrow("pubdate"));
            if (dateString != null && !dateString.equals("")) {
                // A null result means the text is not a date DateUtils knows, and that case is
                // skipped below.
                Date pubDate = DateUtils.parse(dateString);
                Date now = new Date();
                if (pubDate != null) {
                    // The relative time is fixed when the fragment is created.
                    published = DateUtils.relative(pubDate, now);
                }
            }
            // openLinkInApp is the screen's flag, passed to every page alike.
            return RSSContentFragment.newInstance(title, link, text, published,
                    openLinkInApp);
        }
    }

    @Override
    protected final CursorPagerAdapter createPagerAdapter() {
        return new ClassicPagerAdapter(this, getSupportFragmentManager());
    }

    /**
     * Reads nothing: this screen takes no extras of its own.
     */
    @Override
    protected final void readExtras(Bundle extras) {

    }

    @Override
    protected final ViewPager findPager() {
        // The layout's pager must be a WebViewPager, or this cast fails. It lets a wide web page
        // scroll before the pager turns.
        return (WebViewPager) findViewById(R.id.pager);
    }

    @Override
    protected final int getOptionsMenuRes() {
        // The menu with refresh is used only when links open in the app and the current item has a
        // non-empty link. The cursor is first moved to the pager's current page.
        String link = "";
        Cursor c = pagerAdapter.getCursor();
        // moveToPosition is false for an empty cursor or a position past its end; link then stays
        // "" and the menu without refresh is chosen. An empty channel is one example.
        if (c != null && viewPager != null && c.moveToPosition(viewPager.getCurrentItem())) {
            link = c.getString(c.getColumnIndexOrThrow("link"));
        }
        boolean hasLink = openLinkInApp && !link.equals("");
        return hasLink ? R.menu.rss_content_options_menu : R.menu.rss_content_options_menu_no_refresh;
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "RSS Content";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array: this screen names no parent classes.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.rss_details_main);
    }
}
