/*
 * Exercises the nine gallery screens under Robolectric. Each screen is opened from the launcher,
 * its grid of three asset thumbnails is checked, and its long-press menu is used to share a photo
 * through the asset content provider or to set a photo as wallpaper. The helpers open, longPress
 * and pick drive the real widgets and then idle the main looper, while the @Before hook makes
 * thumbnail decoding run inline so its results are queued on that looper. The wallpaper tests
 * grant, deny or explain the storage permission through shadows, then check the numbered copies in
 * the Pictures folder and the MediaStore URI handed to the set-as chooser. The last tests check
 * column counts for two screen sizes, and the image loader's cache and its handling of recycled
 * views.
 */
package small.kitchen.design;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /** The gallery ids, in the launcher's order; row i is titled "Gallery i+1". */
    static final String[] IDS = {"23551", "23552", "23553", "39492", "39493", "39494", "39495", "39496", "39497"};

    /**
     * The test application, also reached by the static helpers through RuntimeEnvironment.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Without the inline executor, AsyncTask work would run on background threads, and idle alone
     * would not wait for it.
     */
    @Before
    public void loadImagesAtOnce() {
        // the thumbnails decode on the test's thread; their results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    static void idle() {
        // idle runs every task due now on the main looper without advancing its clock, so delayed
        // tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the gallery's row of the launcher and starts the screen that it opens. */
    static Activity open(int gallery) throws Exception {
        // Launcher rows are one-based, so gallery 0 is the row titled "Gallery 1".
        Intent intent = DashboardTest.tap(DashboardTest.start(), "Gallery " + (gallery + 1));
        // Each row opens a class named after its id; for example, gallery 3 opens Gallery39492.
        assertEquals("small.kitchen.design.Gallery" + IDS[gallery], intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Idling after setup lets the thumbnail results queued during setup reach the views.
        idle();
        return screen;
    }

    static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.recycler);
    }

    static String assetPath(int gallery, int photo) {
        // For example, assetPath(0, 1) is "Gallery23551/gallery_272284_182190_23551/photo_2.jpg":
        // the photo index is zero-based and the file number is one-based.
        return "Gallery" + IDS[gallery] + "/gallery_272284_182190_" + IDS[gallery] + "/photo_" + (photo + 1) + ".jpg";
    }

    /** Long-presses the photo's thumbnail and returns the titles of the context menu that it opens. */
    static List<String> longPress(Activity screen, int photo) {
        return longPress(grid(screen).getChildAt(photo));
    }

    /** Long-presses the view and returns the titles of the context menu that it opens. */
    static List<String> longPress(View view) {
        view.performLongClick();
        // The context menu appears as a framework AlertDialog, and each entry's string value is
        // its title.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(items.getAdapter().getItem(i)));
        }
        return titles;
    }

    /** Long-presses the photo's thumbnail and picks the context menu entry with the given title. */
    static void pick(Activity screen, int photo, String title) {
        pick(grid(screen).getChildAt(photo), title);
    }

    /** Long-presses the view and picks the context menu entry with the given title. */
    static void pick(View view, String title) {
        // The position is the entry's index in the list that longPress read. performItemClick
        // fires the menu's click listener, and idle then runs the work that the listener posts.
        int position = longPress(view).indexOf(title);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        items.performItemClick(items.getChildAt(position), position, items.getAdapter().getItemId(position));
        idle();
    }

    static byte[] asset(String path) throws IOException {
        // These are the reference bytes from the app's assets, against which the provider's output
        // is compared.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }

    @Test
    public void eachGalleryRowShowsItsThumbnails() throws Exception {
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            Activity screen = open(gallery);
            assertEquals("Gallery " + (gallery + 1), screen.getTitle().toString());
            RecyclerView grid = grid(screen);
            // The adapter holds three photos, and all three cells are laid out.
            assertEquals(3, grid.getAdapter().getItemCount());
            assertEquals(3, grid.getChildCount());
            for (int photo = 0; photo < 3; photo++) {
                ImageView thumbnail = grid.getChildAt(photo).findViewById(R.id.thumbnail);
                assertTrue(IDS[gallery], thumbnail.getDrawable() instanceof BitmapDrawable);
                // Thumbnails are decoded into bitmaps 64 pixels wide.
                assertEquals(64, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
                // The loader clears the tag once it has set the image; the last test relies on the
                // same rule.
                assertNull(thumbnail.getTag());
            }
        }
    }

    @Test
    public void shareFromTheGridSendsTheAssetThroughTheProvider() throws Exception {
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            Activity screen = open(gallery);
            // The menu has exactly these two entries, in this order. Photo index 1 is the second
            // cell.
            assertEquals(Arrays.asList("Set as wallpaper", "Share"), longPress(screen, 1));
            pick(screen, 1, "Share");
            Intent chooser = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            // The stream URI is the provider's authority followed by the asset path.
            assertEquals("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + assetPath(gallery, 1),
                    stream.toString());

            ContentResolver resolver = app.getContentResolver();
            try (InputStream in = resolver.openInputStream(stream)) {
                // The provider streams the asset unchanged.
                assertArrayEquals(asset(assetPath(gallery, 1)), in.readAllBytes());
            }
            assertEquals("image/jpeg", resolver.getType(stream));
        }
    }

    @Test
    public void theProviderDescribesAssetsAndRefusesMissingOnes() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The URI names the first photo of the first gallery.
        Uri uri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + assetPath(0, 0));
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // DISPLAY_NAME is the last path segment, SIZE is the asset's byte length, and the MIME
            // type comes from the .jpg name.
            assertEquals("photo_1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(asset(assetPath(0, 0)).length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
        }
        try (AssetFileDescriptor fd = resolver.openAssetFileDescriptor(uri, "r")) {
            // The descriptor's length matches the asset's byte length.
            assertEquals(asset(assetPath(0, 0)).length, fd.getLength());
        }
        try {
            // An asset path that does not exist raises FileNotFoundException, with the full URI in
            // the message.
            resolver.openAssetFileDescriptor(
                    Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/Gallery23551/none.jpg"), "r");
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: content://mqd.small.kitchen.design.provider.FileAssetProvider/Gallery23551/none.jpg",
                    e.getMessage());
        }
    }

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    static File copy(int number) {
        // copy(0) is wallpaper.jpg and any other number n gives wallpapern.jpg, for example
        // copy(3) is wallpaper3.jpg, in the app's folder under the public Pictures directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Small Kitchen Design/wallpaper" + (number == 0 ? "" : number) + ".jpg");
    }

    /** The set-as intent inside the chooser that the screen started last. */
    static Intent attachData(Activity screen) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        return attach;
    }

    @Test
    public void wallpaperFromTheGridAsksForStorageThenHandsANumberedCopyToTheSetAsChooser() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            // The files persist across passes and each pass makes two copies, so gallery g's
            // copies are numbers 2g and 2g+1. Gallery 0 writes wallpaper.jpg and wallpaper1.jpg,
            // and gallery 1 then writes wallpaper2.jpg. Storage is denied at the start of each
            // pass so that the pick has to request it.
            shadowOf(app).denyPermissions(STORAGE);
            Activity screen = open(gallery);
            pick(screen, 2, "Set as wallpaper");
            // The permission request shows up as a started activity with the REQUEST_PERMISSIONS
            // action.
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(screen).getNextStartedActivity().getAction());
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[] {STORAGE}, request.requestedPermissions);

            shadowOf(app).grantPermissions(STORAGE);
            // Calling the result callback with the request's own code after granting resumes the
            // save.
            screen.onRequestPermissionsResult(request.requestCode, new String[] {STORAGE},
                    new int[] {PackageManager.PERMISSION_GRANTED});
            // the copy has no MediaStore row yet: one is inserted for it
            assertArrayEquals(asset(assetPath(gallery, 2)), Files.readAllBytes(copy(2 * gallery).toPath()));
            // The insert targets the external images URI, and its DATA column holds the copy's
            // absolute path.
            List<ShadowContentResolver.InsertStatement> inserts = shadowOf(resolver).getInsertStatements();
            ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
            assertEquals(copy(2 * gallery).getAbsolutePath(), insert.getContentValues().getAsString(MediaStore.MediaColumns.DATA));
            Uri inserted = attachData(screen).getData();
            // The chooser gets the images URI with a numeric id appended; stripping the trailing
            // "/digits" leaves the base to compare.
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString(), inserted.toString().replaceAll("/\\d+$", ""));

            // granted already: the next copy takes the next number and the row that MediaStore has
            RoboCursor row = new RoboCursor();
            // This one-row cursor, with _ID 7, is what the resolver now returns for the images
            // URI, so the lookup for the copy finds an existing row.
            row.setColumnNames(Arrays.asList(MediaStore.MediaColumns._ID));
            row.setResults(new Object[][] {{7}});
            shadowOf(resolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
            pick(screen, 2, "Set as wallpaper");
            // Permission is already granted, so the second pick saves at once, as number 2g+1.
            assertTrue(copy(2 * gallery + 1).exists());
            // The URI handed on is built from the found _ID: the images URI plus "/7".
            assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), attachData(screen).getData());
            // No further insert happens when a row already exists.
            assertEquals(inserts.size(), shadowOf(resolver).getInsertStatements().size());
            // The lookup passes the copy's absolute path as its only selection argument.
            assertArrayEquals(new String[] {copy(2 * gallery + 1).getAbsolutePath()}, row.selectionArgs);
            // Clearing the cursor makes the next pass insert a new row again.
            shadowOf(resolver).setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        }
    }

    @Test
    public void theRationaleDialogAsksForStorageOnOk() throws Exception {
        // The rationale flag stays set for every pass.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            Activity screen = open(gallery);
            pick(screen, 0, "Set as wallpaper");
            // The rationale is a support-library dialog, unlike the framework dialog used for the
            // context menu.
            android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Storage access is needed to save the photo for the wallpaper.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Nothing is requested until OK is pressed.
            assertNull(shadowOf(screen).getLastRequestedPermission());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // Pressing OK requests only the storage permission.
            assertArrayEquals(new String[] {STORAGE}, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        }
    }

    @Test
    public void theSuccessToastShowsOnceWhenTheAppSetsTheWallpaperItself() throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which is what leaves the app to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            Activity screen = open(gallery);
            // nothing takes the set-as chooser and there is no wallpaper picker: the asset is set as it is
            pick(screen, 1, "Set as wallpaper");
            // Neither the chooser nor a picker was started.
            assertNull(shadowOf(screen).getNextStartedActivity());
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            idle();
            // The count is cumulative across passes, and the two change broadcasts add only one
            // toast per pass, so gallery g has shown g+1 toasts by now.
            assertEquals(gallery + 1, ShadowToast.shownToastCount());
            assertEquals("Wallpaper set successfully", ShadowToast.getTextOfLatestToast());
        }
        // with the system's wallpaper picker, that opens instead
        DashboardTest.handle("org.example.wallpaper", new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            Activity screen = open(gallery);
            pick(screen, 1, "Set as wallpaper");
            // With the picker present, its intent is started instead of setting the wallpaper
            // directly.
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(screen).getNextStartedActivity().getAction());
        }
    }

    @Test
    public void upOpensTheLauncher() throws Exception {
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            Activity screen = open(gallery);
            assertTrue(shadowOf(screen).clickMenuItem(android.R.id.home));
            Intent up = shadowOf(screen).getNextStartedActivity();
            assertEquals(Dashboard.class.getName(), up.getComponent().getClassName());
            // Only the CLEAR_TOP bit is masked and checked, so other flags on the intent do not
            // matter.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(screen.isFinishing());
        }
    }

    /** The column count of each grid, and the side of its thumbnails. */
    private static void assertColumns(int columns, int side) throws Exception {
        for (int gallery = 0; gallery < IDS.length; gallery++) {
            RecyclerView grid = grid(open(gallery));
            // The span count of the grid's layout manager is the column count; the gallery id
            // labels any failure.
            assertEquals(IDS[gallery], columns, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // The first cell's thumbnail width in its layout params is the side of every cell.
            assertEquals(IDS[gallery], side, grid.getChildAt(0).findViewById(R.id.thumbnail).getLayoutParams().width);
        }
    }

    @Test
    public void theColumnCountIsRoundedUpToFillTheWidth() throws Exception {
        // 320x470: a third of the shorter side is 106, 320/106 = 3.02 gives 4 columns of 80
        assertColumns(4, 80);
        // 360x640: 360/120 is exactly 3 columns of 120
        RuntimeEnvironment.setQualifiers("w360dp-h640dp");
        // Screens opened after setQualifiers see the 360x640 size.
        assertColumns(3, 120);
    }

    @Test
    public void theLoaderHandsOutCachedImagesAndLoadsOnlyIntoViewsThatStillWait() throws Exception {
        // The loader is a single shared instance, so the cache entry is removed first to force a
        // miss.
        ImageLoader loader = ImageLoader.getInstance(app);
        String path = assetPath(2, 0);
        loader.cache.remove(path);
        ImageView view = new ImageView(app);
        view.setTag(path);
        ImageLoadTask miss = new ImageLoadTask(view, path);
        // On a miss, loadDrawable returns null and runs the task.
        assertNull(loader.loadDrawable(path, miss));
        idle();
        assertEquals(AsyncTask.Status.FINISHED, miss.getStatus());
        assertNotNull(view.getDrawable());
        // After idling, the task has finished, the view shows the image, and the view's tag is
        // cleared.
        assertNull(view.getTag());

        ImageLoadTask hit = new ImageLoadTask(new ImageView(app), path);
        // On a hit, the same cached drawable comes back and the task is never executed, so it
        // stays PENDING.
        assertSame(view.getDrawable(), loader.loadDrawable(path, hit));
        assertEquals(AsyncTask.Status.PENDING, hit.getStatus());

        // the view was recycled for another photo before the load finished
        String other = assetPath(2, 1);
        loader.cache.remove(other);
        ImageView recycled = new ImageView(app);
        recycled.setTag(other);
        // A load for the other photo starts while the view waits for that photo.
        assertNull(loader.loadDrawable(other, new ImageLoadTask(recycled, other)));
        // Retagging before idle means the view now waits for a different photo when the result
        // arrives.
        recycled.setTag(path);
        idle();
        // The result is not applied because the tag no longer matches, and the tag is left as it
        // was.
        assertNull(recycled.getDrawable());
        assertEquals(path, recycled.getTag());
        // The decoded image was still cached, so the next request for the other photo is a hit.
        assertNotNull(loader.loadDrawable(other, new ImageLoadTask(recycled, other)));
    }
}
