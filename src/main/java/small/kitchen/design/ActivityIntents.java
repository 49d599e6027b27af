package small.kitchen.design;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Intents between the screens and the values that they carry.
 */
public final class ActivityIntents {

    private ActivityIntents() {
    }

    /**
     * The intent that brings the given screen back to the top, e.g. as a detail screen's Up.
     */
    public static Intent createIntent(Context context, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * The theme resource id that the launching intent carries, or -1.
     */
    public static int getThemeId(Activity activity) {
        return activity.getIntent().getIntExtra("ThemeResourceId", -1);
    }

    /**
     * The feed title string id that the launching intent carries, or -1.
     */
    public static int getFeedTitleId(Activity activity) {
        return activity.getIntent().getIntExtra("FeedTitleId", -1);
    }

    /**
     * The string of titleId, or the activity's title when titleId is -1.
     */
    public static String getFeedTitle(Activity activity, int titleId) {
        return titleId != -1 ? activity.getString(titleId) : String.valueOf(activity.getTitle());
    }
}
