package small.kitchen.design;

import android.net.Uri;

/**
 * The feed database that FeedProvider serves: the channels (_id, title, link, last_update) and
 * their items (_id, title, summary, description, content, link, media_link, pubdate, _data, thumb,
 * channel_id, last_update).
 */
public final class FeedContract {

    public static final String AUTHORITY = "mqd.small.kitchen.design.provider.FeedProvider";

    private FeedContract() {
    }

    public static final class ChannelTable {

        public static final String NAME = "channel";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private ChannelTable() {
        }
    }

    public static final class ItemTable {

        public static final String NAME = "item";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + NAME);

        private ItemTable() {
        }
    }
}
