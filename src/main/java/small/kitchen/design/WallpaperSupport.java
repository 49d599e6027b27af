package small.kitchen.design;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways of setting a wallpaper besides handing the photo to an ATTACH_DATA chooser.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * True when a device below API 9 must use the chooser instead of setting the stream itself;
     * no such device is known.
     */
    public static boolean prefersChooser() {
        return false;
    }

    /**
     * True when the system's wallpaper picker is there for when nothing takes ATTACH_DATA.
     */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    /**
     * Opens the system's wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
