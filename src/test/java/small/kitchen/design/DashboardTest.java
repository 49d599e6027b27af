/*
 * Robolectric tests of the launcher screen and its store links. start resolves the manifest's
 * MAIN/LAUNCHER activity and builds it with that intent, rows reads the titles its list shows, and
 * tap clicks a row by title and returns the intent it started. AppHost reuses these three helpers.
 * The store tests install other apps' handler activities with handle, which decides which links
 * resolve. withSublink wraps an activity so that Market135085 reads another store sub-link.
 */
package small.kitchen.design;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * The application of the running test; installer names and handlers set on its package manager
     * are what the dashboard sees.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The launcher activity of the manifest, started as the system starts it. */
    static Activity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Null when the manifest declares no launcher activity, which would make the next line
        // fail.
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        // An explicit class makes the intent match what the activity is built with.
        main.setClassName(app, info.activityInfo.name);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main)
                .setup().get();
    }

    static List<String> rows(Activity dashboard) {
        ListView list = dashboard.findViewById(android.R.id.list);
        List<String> rows = new ArrayList<>();
        // Each row is the string form of its adapter item, so a null item reads as "null".
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** Taps the row with the given title and returns the intent that it started. */
    static Intent tap(Activity dashboard, String title) {
        ListView list = dashboard.findViewById(android.R.id.list);
        // The title must match a row exactly; an unknown title gives -1.
        int position = rows(dashboard).indexOf(title);
        // No view is passed; the list's click handler gets the position and id only.
        list.performItemClick(null, position, position);
        // Null when the row started no activity, as in the alternate-store case without a market
        // handler.
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void startShowsTheRows() throws Exception {
        Activity dashboard = start();
        assertEquals(Dashboard.class, dashboard.getClass());
        assertEquals("Small Kitchen Design", dashboard.getTitle().toString());
        // One row is expected for each entry of Dashboard.ROW_TITLES.
        assertEquals(Dashboard.ROW_TITLES.length, rows(dashboard).size());
        assertEquals(true, rows(dashboard).contains("Rate this app"));
    }

    @Test
    public void storeRowOpensTheMarket() throws Exception {
        Intent intent = tap(start(), "Rate this app");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=mqd.small.kitchen.design", intent.getDataString());
    }

    /**
     * A handler of ACTION_VIEW links of one scheme, such as a browser taking http.
     */
    private void handle(String packageName, String scheme) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        handle(packageName, filter);
    }

    /** Installs an activity of another app that takes the filter's intents. */
    static void handle(String packageName, IntentFilter filter) {
        // Implicit intents sent with startActivity only resolve to filters that carry
        // CATEGORY_DEFAULT.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ComponentName activity = new ComponentName(packageName, packageName + ".Handler");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Adding the same package twice keeps one activity, which then holds both the http and the
        // https filter.
        shadowOf(pm).addActivityIfNotPresent(activity);
        shadowOf(pm).addIntentFilterForActivity(activity, filter);
    }

    /** Runs the store link of the given sub-link with only http and https links handled. */
    private Intent webStoreUrlOf(String subLink) throws Exception {
        // With this set, starting an activity that nothing resolves fails, as on a device, so the
        // market link cannot open and the web store is used.
        shadowOf(app).checkActivities(true);
        handle("org.example.browser", "http");
        handle("org.example.browser", "https");
        Activity dashboard = start();
        // The wrapped context makes Market135085 read the given sub-link instead of its resource.
        new Market135085().runIntent(withSublink(dashboard, subLink));
        return shadowOf(dashboard).getNextStartedActivity();
    }

    @Test
    public void theWebStoreOpensWhenNothingHandlesMarketLinks() throws Exception {
        // Each sub-link maps to its web store page; the dev page is expected over https and the
        // others over http.
        assertEquals("http://play.google.com/store/apps/details?id=mqd.small.kitchen.design",
                webStoreUrlOf("details?id=mqd.small.kitchen.design").getDataString());
        assertEquals("http://play.google.com/store/apps/developer?id=Someone",
                webStoreUrlOf("developer?id=Someone").getDataString());
        assertEquals("https://play.google.com/store/apps/dev?id=123",
                webStoreUrlOf("dev?id=123").getDataString());
        assertEquals("http://play.google.com/store/search?q=kitchen",
                webStoreUrlOf("search?q=kitchen").getDataString());
    }

    @Test
    public void amazonBuildsOpenAmazonsAppLink() throws Exception {
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), DeviceCapabilities.AMAZON_STORE);
        Intent intent = tap(start(), "Rate this app");
        assertEquals("amzn://apps/android?p=mqd.small.kitchen.design", intent.getDataString());

        Activity dashboard = start();
        new Market135085().runIntent(withSublink(dashboard, "search?q=kitchen"));
        // Under Amazon a search sub-link starts nothing and only shows a toast.
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        assertEquals("Unable to open the store link", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alternateStoresOpenOnlyWhatTheyHandle() throws Exception {
        // Another store's installer with no market handler installed leaves the rate row starting
        // nothing.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "org.example.store");
        Activity dashboard = start();
        assertNull(tap(dashboard, "Rate this app"));

        handle("org.example.store", "market");
        // The same dashboard is tapped again; once the store handles market, the usual market link
        // opens.
        assertEquals("market://details?id=mqd.small.kitchen.design", tap(dashboard, "Rate this app").getDataString());
    }

    /** The activity as Market135085 sees it, with another store sub-link. */
    private static Context withSublink(Activity activity, String subLink) {
        Resources base = activity.getResources();
        // Only the sub-link string is replaced; every other id reads from the activity's own
        // resources.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.Market135085_sublink ? subLink : super.getString(id);
            }
        };
        return new ContextWrapper(activity) {
            @Override
            public Context getApplicationContext() {
                // Code that goes through the application context still gets this wrapper and so
                // its replaced resources.
                return this;
            }

            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }
}
