/*
 * Runs a caller's action around an interstitial ad at the moment the ad state from getAdState
 * calls for. showInterstitial runs it at once for BEFORE_SHOW or AFTER_SHOW, or when canLoad is
 * false; otherwise onAdShown or onAdError runs it later. pendingAction is cleared after it runs,
 * so one call to showInterstitial runs its action at most once. The static fields and the nested
 * receiver keep the paused audio item when audioPending is set.
 */
package small.kitchen.design;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base for interstitial helpers. Runs a pending action at the point of the
 * ad's lifecycle that the current ad state asks for.
 */
public abstract class InterstitialHelperBase {

    static Context appContext;
    static AudioItem lastAudioItem;

    boolean enabled = true;

    static boolean audioPending;

    static AudioServiceReceiver audioReceiver;


    /**
     * Only one action is pending at a time; each showInterstitial call replaces the previous one.
     */
    private Runnable pendingAction;

    public static class AudioServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || !"".equals(intent.getAction())) {
				return;
			}

            String stateString = intent.getStringExtra("");
            // valueOf needs the extra to name an AudioState constant exactly, matching case.
            switch (AudioPlayback.AudioState.valueOf(stateString)) {

				case Stopped:
					break;
                case Preparing:
                    break;
                case Playing:
                    break;
                case Paused:
                    // Remember the paused item once, if one was requested
                    if (audioPending) {
                        lastAudioItem = intent.getParcelableExtra("");
                        audioPending = false;
                    }
                    break;
            }
        }
    }

    protected void onAdClosed() {
    }

    protected final void onAdShown() {
        // ON_SHOWN_OR_ERROR lets the action run on whichever of show or error happens first.
        if ((getAdState() == AdState.ON_SHOWN)
                || (getAdState() == AdState.ON_SHOWN_OR_ERROR)) {

            runPendingAction();
        }

        // Called whatever the state, so AdLoader always learns that the interstitial step has
        // ended.
        AdLoader.afterInterstitial();
    }

    protected final void onAdError() {
        if (getAdState() == AdState.ON_SHOWN_OR_ERROR) {

            runPendingAction();
        }


        AdLoader.afterInterstitial();
    }

    protected abstract int getAdState();

    protected abstract boolean isAdLoaded();

    protected abstract boolean isAdVisible();

    protected abstract boolean canLoad();

    protected abstract boolean canShowIn(Activity activity);

    /**
     * Clearing after run keeps a second trigger, such as an error after a show, from running the
     * action again.
     */
    private void runPendingAction() {
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected abstract void loadAd();

    public final boolean showInterstitial(Runnable action) {

        // Stored before the state checks, so the immediate paths below can run it.
        pendingAction = action;

        if (getAdState() == AdState.BEFORE_SHOW) {
            runPendingAction();
            AdLoader.afterInterstitial();
        }
        boolean result = canLoad();
        // When loading is not possible the caller's action runs now instead of waiting for ad
        // callbacks; the return value tells the caller whether an ad can load.
        if (!result || getAdState() == AdState.AFTER_SHOW) {
            runPendingAction();
            AdLoader.afterInterstitial();
        }

        return result;
    }
}
