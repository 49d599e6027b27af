package small.kitchen.design;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network, which is not rebuilt: it loads no ad and leaves the ad layout
 * empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, String adUnitId) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, String adUnitId, boolean suppressAdmob) {
    }

    public static void afterInterstitial() {
    }
}
