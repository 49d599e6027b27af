package small.kitchen.design;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads the RSS feed of extra URL and stores its items under the channel CHANNEL_ID, each
 * found again by its link. FEED_STARTING announces the download; FEED_PROCESSED (STARTING false)
 * ends it, also when the feed cannot be had, which leaves the stored items as they were.
 * MEDIA_SUPPORT keeps the items' images; REMOVE_ITEMS_NOT_IN_FEED drops the items that the feed no
 * longer holds.
 */
public class RssService extends IntentService {

    public RssService() {
        super("RssService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("URL");
        long channel = intent.getLongExtra("CHANNEL_ID", -1);
        String channelId = Long.toString(channel);
        sendBroadcast(new Intent("mqd.small.kitchen.design.intent.action.FEED_STARTING")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", url));
        try {
            List<ContentValues> items;
            try (InputStream in = new URL(url).openStream()) {
                items = parse(in, intent.getBooleanExtra("MEDIA_SUPPORT", false));
            }
            // Every item of this download gets the same last_update.
            String now = DateUtils.now();
            ContentResolver cr = getContentResolver();
            for (ContentValues item : items) {
                item.put("channel_id", channel);
                item.put("last_update", now);
                if (cr.update(FeedContract.ItemTable.CONTENT_URI, item, "channel_id = ? AND link = ?",
                        new String[]{channelId, item.getAsString("link")}) == 0) {
                    cr.insert(FeedContract.ItemTable.CONTENT_URI, item);
                }
            }
            if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false)) {
                cr.delete(FeedContract.ItemTable.CONTENT_URI, "channel_id = ? AND last_update <> ?",
                        new String[]{channelId, now});
            }
            // RSSContentActivity shows only these items when ONLY_SHOW_ITEMS_IN_FEED is set.
            getSharedPreferences("mqd.small.kitchen.design.RssRefreshDates", MODE_PRIVATE).edit()
                    .putString(channelId, now).apply();
        } catch (IOException | XmlPullParserException e) {
            // the feed cannot be had: the channel keeps its items
        } finally {
            sendBroadcast(new Intent("mqd.small.kitchen.design.intent.action.FEED_PROCESSED")
                    .addCategory(Intent.CATEGORY_DEFAULT).putExtra("URL", url).putExtra("STARTING", false));
        }
    }

    /**
     * The items of an RSS document: title, link, description, content:encoded as content, summary,
     * pubDate or dc:date in DateUtils' stored form and, with media, the first enclosure or
     * media:content as media_link and media:thumbnail as thumb. A missing title or link is "".
     */
    static List<ContentValues> parse(InputStream in, boolean media) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        // names with their prefixes, as in content:encoded
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        List<ContentValues> items = new ArrayList<>();
        ContentValues item = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            String name = parser.getName();
            if (event == XmlPullParser.END_TAG && name.equals("item")) {
                item = null;
            } else if (event != XmlPullParser.START_TAG) {
                continue;
            } else if (name.equals("item")) {
                item = new ContentValues();
                item.put("title", "");
                item.put("link", "");
                items.add(item);
            } else if (item == null) {
                continue;
            } else if (name.equals("title") || name.equals("link") || name.equals("description")
                    || name.equals("summary")) {
                item.put(name, parser.nextText().trim());
            } else if (name.equals("content:encoded")) {
                item.put("content", parser.nextText());
            } else if (name.equals("pubDate") || name.equals("dc:date")) {
                String text = parser.nextText().trim();
                Date date = DateUtils.parse(text);
                item.put("pubdate", date != null ? DateUtils.format(date) : text);
            } else if (media && (name.equals("enclosure") || name.equals("media:content"))
                    && !item.containsKey("media_link")) {
                item.put("media_link", parser.getAttributeValue(null, "url"));
            } else if (media && name.equals("media:thumbnail")) {
                item.put("thumb", parser.getAttributeValue(null, "url"));
            }
        }
        return items;
    }
}
