package small.kitchen.design;

/**
 * Stand-in for the ad network's states (the network is not rebuilt): when an interstitial's
 * pending action runs.
 */
public final class AdState {

    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_SHOWN = 2;
    public static final int ON_SHOWN_OR_ERROR = 3;

    private AdState() {
    }
}
