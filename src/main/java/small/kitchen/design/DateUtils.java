package small.kitchen.design;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates of the feed database: now() gives the stored form ("2025-06-02 09:00:00", local time),
 * which sorts as it reads; parse() reads it and the dates of feeds.
 */
public final class DateUtils {

    private static final String STORED = "yyyy-MM-dd HH:mm:ss";

    /**
     * The stored form, then RSS (RFC 822, with and without the day name) and Atom (ISO 8601) dates.
     */
    private static final String[] FORMATS = {STORED, "EEE, d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX"};

    private DateUtils() {
    }

    public static String now() {
        return format(new Date());
    }

    public static String format(Date date) {
        return new SimpleDateFormat(STORED, Locale.US).format(date);
    }

    /**
     * The date of the text in any of FORMATS, or null.
     */
    public static Date parse(String text) {
        for (String format : FORMATS) {
            try {
                return new SimpleDateFormat(format, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /**
     * How long before now then was, e.g. "5 minutes ago", to the minute.
     */
    public static String relative(Date then, Date now) {
        return android.text.format.DateUtils.getRelativeTimeSpanString(then.getTime(), now.getTime(),
                android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
