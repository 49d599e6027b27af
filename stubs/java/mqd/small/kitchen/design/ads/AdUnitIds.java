package mqd.small.kitchen.design.ads;

/**
 * Stand-in for the ad network's unit ids (the network is not rebuilt).
 */
public final class AdUnitIds {

    public static final String CONTENT = "content";

    private AdUnitIds() {
    }
}
