package small.kitchen.design;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's host (README): starts the manifest's launcher activity in Robolectric and prints the
 * rows it shows; with -Dopen=<row title>, taps that row and prints the screen it opens (a feed
 * screen after the download that it started, from the feed server of the README); with -Dphoto=<n>
 * as well, taps the n-th thumbnail of the gallery that it opened and prints the photo's page.
 * Run with: mvn -B -q test -Dtest=AppHost [-Dopen="..." [-Dphoto=n]]
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        // images decode at once; they still reach their views through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        Activity dashboard = DashboardTest.start();
        System.out.println(dashboard.getTitle());
        for (String row : DashboardTest.rows(dashboard)) {
            System.out.println("  " + row);
        }
        String open = System.getProperty("open");
        if (open == null || open.isEmpty()) {
            return;
        }
        Intent intent = DashboardTest.tap(dashboard, open);
        System.out.println("-> " + intent);
        if (intent != null && intent.getComponent() != null) {
            Activity screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(screen).getNextStartedService();
            if (service != null && service.getComponent().getClassName().equals(RssService.class.getName())) {
                // Robolectric runs no started service: the feed screen's download runs here
                FeedListTest.runService(service);
                FeedListTest.settle(() -> false, 30);
            }
            System.out.println(screen.getTitle());
            print(screen.getWindow().getDecorView(), "  ");
            String photo = System.getProperty("photo");
            if (photo != null && !photo.isEmpty()) {
                ((RecyclerView) screen.findViewById(R.id.recycler)).getChildAt(Integer.parseInt(photo) - 1).performClick();
                intent = shadowOf(screen).getNextStartedActivity();
                System.out.println("-> " + intent);
                screen = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(screen.getTitle());
                print(screen.getWindow().getDecorView(), "  ");
            }
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE
                || view.getParent() instanceof ViewPager && !view.getGlobalVisibleRect(new Rect())) {
            // hidden, or a page of a pager that is not the one shown
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
                    + ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
