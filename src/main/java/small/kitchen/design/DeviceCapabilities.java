package small.kitchen.design;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/**
 * What the device and the store that installed the app allow.
 */
public final class DeviceCapabilities {

    static final String PLAY_STORE = "com.android.vending";
    static final String AMAZON_STORE = "com.amazon.venezia";

    private DeviceCapabilities() {
    }

    /**
     * The package of the store that installed the app, or null.
     */
    private static String installer() {
        Context app = AndromoApplication.getInstance();
        return app.getPackageManager().getInstallerPackageName(app.getPackageName());
    }

    /**
     * True when the device has no wallpaper or its policy forbids apps to set it.
     */
    public static boolean isWallpaperUnsupported() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !(manager.isWallpaperSupported() && manager.isSetWallpaperAllowed());
    }

    public static boolean isAmazonStore() {
        return AMAZON_STORE.equals(installer());
    }

    /**
     * Installed by a store that is neither Google's nor Amazon's (package installers aside).
     */
    public static boolean isAlternateStore() {
        String installer = installer();
        return installer != null && !installer.equals(PLAY_STORE) && !installer.equals(AMAZON_STORE)
                && !installer.contains("packageinstaller");
    }

    /**
     * Amazon's app link for a Play sub-link: "details?id=pkg" gives "android?p=pkg"; any other
     * sub-link gives "".
     */
    public static String getAmazonAppId(String subLink) {
        return subLink.startsWith("details?id=")
                ? "android?p=" + subLink.substring("details?id=".length()) : "";
    }

    /**
     * The market:// link of the sub-link when the store that installed the app opens it, else null.
     */
    public static String resolveStoreUrl(Context context, String subLink) {
        String url = "market://" + subLink;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(installer());
        return intent.resolveActivity(context.getPackageManager()) != null ? url : null;
    }

    /**
     * Opens uri; when nothing handles it, fallbackUrl; when nothing handles that, says so.
     */
    public static void openLink(Context context, String uri, String fallbackUrl) {
        try {
            openBrowser(context, uri);
        } catch (ActivityNotFoundException e) {
            try {
                openBrowser(context, fallbackUrl);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Views the URL; ActivityNotFoundException reaches the caller.
     */
    public static void openBrowser(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
