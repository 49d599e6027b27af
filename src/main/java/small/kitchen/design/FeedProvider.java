/*
 * Keeps feed channels and items in a SQLite file and serves them by content URI. The URI's first
 * path segment picks the table, and a second segment narrows a query to one _id. Each write
 * notifies observers of its URI, and each query's cursor watches its own URI, so open lists reload
 * after inserts, updates and deletes.
 */
package small.kitchen.design;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The feed database (FeedContract) in SQLite. A channel's link is unique: inserting a known link
 * returns the URI of its row. content://.../channel/<id> is that one channel.
 */
public class FeedProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // The helper opens the feeds.db file at schema version 1. Its onCreate runs only when the
        // file is first made.
        helper = new SQLiteOpenHelper(getContext(), "feeds.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // The UNIQUE constraint on link is what lets insert detect a channel that is
                // already stored.
                db.execSQL("CREATE TABLE channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                        + " link TEXT UNIQUE, last_update TEXT)");
                db.execSQL("CREATE TABLE item (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, summary TEXT,"
                        + " description TEXT, content TEXT, link TEXT, media_link TEXT, pubdate TEXT, _data TEXT,"
                        + " thumb TEXT, channel_id INTEGER, last_update TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * The table that the URI's first segment names.
     */
    private static String table(Uri uri) {
        // Any first segment other than "item", including an unknown one, falls to the channel
        // table.
        return uri.getPathSegments().get(0).equals(FeedContract.ItemTable.NAME)
                ? FeedContract.ItemTable.NAME : FeedContract.ChannelTable.NAME;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A second segment, as in .../channel/5, replaces whatever selection and arguments the
        // caller passed.
        if (uri.getPathSegments().size() > 1) {
            selection = "_id = ?";
            selectionArgs = new String[]{uri.getLastPathSegment()};
        }
        Cursor c = helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        // The cursor is told to reload when notifyChange fires for this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // CONFLICT_IGNORE makes a duplicate link return -1 instead of throwing.
        long id = db.insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            // the channel of this link exists already
            id = DatabaseUtils.longForQuery(db, "SELECT _id FROM channel WHERE link = ?",
                    new String[]{values.getAsString("link")});
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // The returned URI is the row's own URI. Example: id 5 on .../channel gives .../channel/5,
        // which query then reads as that one row.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the first segment is read here, so the caller's selection alone picks the rows.
        int count = helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
