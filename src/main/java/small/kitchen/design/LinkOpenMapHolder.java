/*
 * Builds a table that maps each link-open mode to that same mode, indexed by mode minus one;
 * RSSActivityBase.onItemClick switches on the looked-up value.
 */
package small.kitchen.design;

final class LinkOpenMapHolder {

    static final int[] actionMap = new int[RSSActivityBase.LinkOpenMode.values().length];
    static {
        try {
            actionMap[RSSActivityBase.LinkOpenMode.INTERNAL - 1] = RSSActivityBase.LinkOpenMode.INTERNAL;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionMap[RSSActivityBase.LinkOpenMode.IN_APP - 1] = RSSActivityBase.LinkOpenMode.IN_APP;
        } catch (NoSuchFieldError e) {
        }
        try {
            actionMap[RSSActivityBase.LinkOpenMode.BROWSER - 1] = RSSActivityBase.LinkOpenMode.BROWSER;
        } catch (NoSuchFieldError e) {
        }
    }
}
