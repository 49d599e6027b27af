/*
 * Drives each gallery's photo pager under Robolectric along the path a user takes, then checks
 * what the pager shows and what it starts. openPhoto goes from the launcher to the grid, taps a
 * thumbnail, checks that the tapped thumbnail names the gallery's own _Content class, and builds
 * that class from the intent. The tests then reach pages through pager and page, and the options
 * menu through menu. A setup step that runs before each test makes AsyncTask work run inline, so
 * after GalleryTest.idle the image results can be read directly. Every test loops over all of
 * GalleryTest.IDS, so one run covers each gallery's pager.
 */
package small.kitchen.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;

/**
 * The photo pagers GalleryNNNNN_Content, opened as the app opens them: the launcher, a gallery's
 * grid, a tapped thumbnail.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {

    /**
     * The Robolectric application; tests use it to grant or deny permissions, send broadcasts and
     * reach the ImageLoader's cache.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Replaces the executor for paused AsyncTasks before each test, so work they hand off finishes
     * inside the call that starts it, and the drawable checks can read results right after idling.
     */
    @Before
    public void loadImagesAtOnce() {
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    /** Opens the gallery from the launcher, taps the photo's thumbnail and starts the pager that it opens. */
    static ActivityController<? extends Activity> openPhoto(int gallery, int photo) throws Exception {
        // The photo index is a child position in the grid, so it must be below the grid's child
        // count or getChildAt returns null and the click throws.
        Activity grid = GalleryTest.open(gallery);
        GalleryTest.grid(grid).getChildAt(photo).performClick();
        // The click only records the intent in the shadow; taking it here and starting it by hand
        // below passes whatever the click put in it to the pager unchanged.
        Intent intent = shadowOf(grid).getNextStartedActivity();
        // Example: gallery 0 must open "small.kitchen.design.Gallery" + IDS[0] + "_Content", so
        // each gallery opens its own pager class rather than a shared one.
        assertEquals("small.kitchen.design.Gallery" + GalleryTest.IDS[gallery] + "_Content",
                intent.getComponent().getClassName());
        // The class is loaded by the name in the intent, so one helper serves every gallery;
        // setup() carries the activity through to resumed and visible.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        // Runs queued main-looper work before callers inspect the screen.
        GalleryTest.idle();
        return controller;
    }

    static PhotoViewPager pager(Activity screen) {
        return screen.findViewById(R.id.pager);
    }

    /** The view of a live page, as the screen's adapter holds it. */
    static View page(Activity screen, int position) {
        // The adapter's item is cast to a support-library Fragment, so its view exists only for a
        // page the pager has laid out; callers ask only for the current page or a neighbour of it.
        return ((Fragment) pager(screen).getAdapter().instantiateItem(pager(screen), position)).getView();
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    static boolean captionsShown(Activity screen, int position) {
        return page(screen, position).findViewById(R.id.caption_overlay).getVisibility() == View.VISIBLE;
    }

    /** Picks the item of the screen's options menu. */
    static void menu(Activity screen, int id) {
        // Checking for the item first gives a clear failure when the menu lacks it, where
        // clickMenuItem alone would just return false.
        assertNotNull(shadowOf(screen).getOptionsMenu().findItem(id));
        assertTrue(shadowOf(screen).clickMenuItem(id));
        // Idles so that work the item posts is done before the next assertion.
        GalleryTest.idle();
    }

    @Test
    public void aTappedThumbnailOpensThePagerAtItsPhoto() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 1).get();
            assertEquals("Gallery " + (gallery + 1), screen.getTitle().toString());
            // Starts at 1 and swipes once, so positions 1 and 2 are checked; labels count from
            // one, e.g. position 1 in gallery 0 must read "Photo 2" and "Placeholder photo 2 of
            // gallery 1".
            for (int photo = 1; photo < 3; photo++) {
                assertEquals(photo, pager(screen).getCurrentItem());
                View page = page(screen, photo);
                assertEquals("Photo " + (photo + 1), ((TextView) page.findViewById(R.id.title)).getText().toString());
                assertEquals("Placeholder photo " + (photo + 1) + " of gallery " + (gallery + 1),
                        ((TextView) page.findViewById(R.id.caption)).getText().toString());
                assertTrue(captionsShown(screen, photo));
                // assertSame rather than assertEquals: the ImageView must hold the very drawable
                // the ImageLoader cached under that photo's asset path.
                assertSame(ImageLoader.getInstance(app).cache.get(GalleryTest.assetPath(gallery, photo)),
                        ((ImageView) page.findViewById(R.id.photo)).getDrawable());
                // swipe on
                pager(screen).setCurrentItem(photo + 1);
                GalleryTest.idle();
            }
        }
    }

    @Test
    public void captionsHideAndShowOnTheLivePagesAndSurviveRecreation() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            // The controller is kept so that this same activity can be recreated below.
            ActivityController<? extends Activity> controller = openPhoto(gallery, 1);
            Activity screen = controller.get();
            // Three presses toggle off, on, off; positions 0 to 2 are all live because the pager
            // sits at 1 with a neighbour on each side.
            menu(screen, R.id.captions);
            for (int photo = 0; photo < 3; photo++) {
                assertFalse(captionsShown(screen, photo));
            }
            menu(screen, R.id.captions);
            for (int photo = 0; photo < 3; photo++) {
                assertTrue(captionsShown(screen, photo));
            }
            menu(screen, R.id.captions);
            // Recreation rebuilds the activity, so both current item 1 and the hidden captions
            // left by the third press must come back from saved state.
            screen = controller.recreate().get();
            GalleryTest.idle();
            assertEquals(1, pager(screen).getCurrentItem());
            for (int photo = 0; photo < 3; photo++) {
                assertFalse(captionsShown(screen, photo));
            }
            assertNotNull(((ImageView) page(screen, 1).findViewById(R.id.photo)).getDrawable());
        }
    }

    /** The file that the share chooser that the screen started last sends. */
    private static String sharedStream(Activity screen) {
        // Takes the next started activity, so each call pairs with exactly one share action; the
        // chooser must wrap an ACTION_SEND whose EXTRA_STREAM holds the photo's uri.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    @Test
    public void shareFromTheMenuAndTheContextMenuSendsTheCurrentPhoto() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 1).get();
            // The expected uri is the provider's content authority followed by the asset path of
            // photo 1.
            String uri = "content://mqd.small.kitchen.design.provider.FileAssetProvider/" + GalleryTest.assetPath(gallery, 1);
            menu(screen, R.id.share);
            assertEquals(uri, sharedStream(screen));
            // The page's long-press menu must share the same uri as the options menu.
            GalleryTest.pick(page(screen, 1), "Share");
            assertEquals(uri, sharedStream(screen));
        }
    }

    @Test
    public void wallpaperFromTheMenuAndTheContextMenuAsksForStorageThenOffersTheCurrentPhoto() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            // Storage is denied at the start of each gallery's pass, so the request path runs
            // again for every pager.
            shadowOf(app).denyPermissions(GalleryTest.STORAGE);
            Activity screen = openPhoto(gallery, 1).get();
            menu(screen, R.id.set_as_wallpaper);
            // Robolectric records a permission request as a started activity with this action;
            // taking it here keeps it from being read later as the wallpaper intent.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[] {GalleryTest.STORAGE}, request.requestedPermissions);
            // After a denial nothing may start, and no copy of the photo may be written.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_DENIED});
            assertNull(shadowOf(screen).getNextStartedActivity());
            assertFalse(GalleryTest.copy(gallery).exists());

            // asked before: the context menu's entry explains first, and OK asks again
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(GalleryTest.STORAGE, true);
            screen = openPhoto(gallery, 1).get();
            GalleryTest.pick(page(screen, 1), "Set as wallpaper");
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Storage access is needed to save the photo for the wallpaper.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertNull(shadowOf(screen).getNextStartedActivity());
            // OK is what triggers the second request; before it, nothing was started.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            GalleryTest.idle();
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
            request = shadowOf(screen).getLastRequestedPermission();
            // Turned off again so the next gallery's first pass starts with a plain request and no
            // dialog.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(GalleryTest.STORAGE, false);

            // Granted before the result is delivered, so a permission check made inside the
            // callback also passes.
            shadowOf(app).grantPermissions(GalleryTest.STORAGE);
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {PackageManager.PERMISSION_GRANTED});
            // Once granted, the photo is offered through attachData and copied; the copy's bytes
            // must match the asset byte for byte.
            assertNotNull(GalleryTest.attachData(screen).getData());
            assertArrayEquals(GalleryTest.asset(GalleryTest.assetPath(gallery, 1)),
                    Files.readAllBytes(GalleryTest.copy(gallery).toPath()));
        }
    }

    @Test
    public void withNothingToTakeThePhotoTheAppSetsItAndToastsOnce() throws Exception {
        shadowOf(app).grantPermissions(GalleryTest.STORAGE);
        // With checkActivities on, starting an intent that nothing resolves throws, so the screen
        // must handle the wallpaper itself and start nothing.
        shadowOf(app).checkActivities(true);
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 1).get();
            menu(screen, R.id.set_as_wallpaper);
            assertNull(shadowOf(screen).getNextStartedActivity());
            // Two WALLPAPER_CHANGED broadcasts per gallery, but the toast count grows by one per
            // gallery, e.g. to 2 after index 1, so the second broadcast must not toast again.
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            GalleryTest.idle();
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            GalleryTest.idle();
            assertEquals(gallery + 1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        }
        // with the system's wallpaper picker, that opens instead
        DashboardTest.handle("org.example.wallpaper", new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 1).get();
            GalleryTest.pick(page(screen, 1), "Set as wallpaper");
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void upOpensTheLauncher() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 1).get();
            // The home item is the up arrow; it must start Dashboard with CLEAR_TOP and finish the
            // pager.
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
            // Masking tests the CLEAR_TOP bit alone, so other flags on the intent do not affect
            // the check.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void theCaptionToggleReachesOnlyLivePagesAndNewPagesTakeItUp() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 0).get();
            // the first page and its neighbour are live; the third is not made for the toggle
            menu(screen, R.id.captions);
            // Two fragments show that page 2 did not exist yet when the toggle ran.
            assertEquals(2, ((FragmentActivity) screen).getSupportFragmentManager().getFragments().size());
            assertFalse(captionsShown(screen, 0));
            assertFalse(captionsShown(screen, 1));
            pager(screen).setCurrentItem(2);
            GalleryTest.idle();
            // Page 2 was made after the toggle and still hides its captions, so new pages must
            // read the current state and not rely on it being pushed to them.
            assertFalse(captionsShown(screen, 2));
            // the first page was let go; made again, it shows the captions that were turned on meanwhile
            menu(screen, R.id.captions);
            // Captions go back on while page 2 is current; returning to 0 rebuilds page 0, which
            // must show them.
            pager(screen).setCurrentItem(0);
            GalleryTest.idle();
            assertTrue(captionsShown(screen, 0));
        }
    }

    @Test
    public void thePagersPinTheUnpinnedDetailStyle() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            // The cast assumes every gallery's pager extends AndromoActivity.
            AndromoActivity screen = (AndromoActivity) openPhoto(gallery, 1).get();
            // the base lays DetailOverrides_UnpinnedNoImage over a detail screen's theme
            assertEquals(R.style.DetailOverrides_PinnedNoImage, screen.getDetailOverridesResId());
        }
    }

    @Test
    public void aPhotoIndexOutOfRangeHasNoPathToShare() throws Exception {
        for (int gallery = 0; gallery < GalleryTest.IDS.length; gallery++) {
            Activity screen = openPhoto(gallery, 1).get();
            // createShareIntent is private, so it is reached by reflection; renaming it or
            // changing its parameter makes getDeclaredMethod throw here.
            Method share = screen.getClass().getDeclaredMethod("createShareIntent", int.class);
            share.setAccessible(true);
            // Positions 0 to 2 are the photos used throughout these tests: -1 and 3 fall outside
            // them and give null, while 2, the last one, gives an intent.
            assertNull(share.invoke(screen, -1));
            assertNull(share.invoke(screen, 3));
            assertNotNull(share.invoke(screen, 2));
        }
    }
}
