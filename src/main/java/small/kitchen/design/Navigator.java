package small.kitchen.design;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the screens of the app. ActivityNotFoundException reaches the caller.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
