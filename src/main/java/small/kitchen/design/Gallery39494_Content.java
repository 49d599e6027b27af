package small.kitchen.design;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import mqd.small.kitchen.design.ads.AdUnitIds;

// -----------------------
// Custom class for Gallery39494 Viewer
// -----------------------
public class Gallery39494_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;                   // Allows for swiping between photos.
    int pendingIndex = -1;
    private boolean useIntentIndex = true;  // Whether a photo index passed in the intent is honoured.
    /**
     * Evaluated once, when the activity is constructed. Later changes in device support are not
     * picked up until a new instance is created.
     */
    private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();  // Indicates whether mobile device supports wallpaper.
    private boolean shareAllowed = true;     // Indicates whether the user is allowed to share photos via other apps.
    private boolean captionsAllowed = true;  // Indicates whether captions can be shown on this set of photos.
    private static AndromoActivity.ParentReachabilityChecker navHelper = new AndromoActivity.ParentReachabilityChecker();

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any app can change the wallpaper and trigger this broadcast. The flag limits the
            // toast to changes started from this screen, and clearing it keeps later unrelated
            // changes silent.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    // Set while a wallpaper change started from this screen is pending.
    private boolean wallpaperPending = false;

    /**
     * Field initializers run in textual order, so captionsAllowed has already been set to true
     * when this line runs.
     */
    private boolean captionsVisible = captionsAllowed; // Indicates whether captions are currently shown.

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean result = false;
        int currentIndex = pager.getCurrentItem();
        // Returning true when the item is handled stops the menu event from reaching other
        // handlers. Anything unhandled falls through to the superclass.
        if (currentIndex != -1) {
            // Group ids here must match the first argument of menu.add in onCreateContextMenu: 1
            // is wallpaper and 3 is share. Group 2 is consumed without any action.
            switch (item.getGroupId()) {
                case 3:
                    if (shareAllowed) {
                        Intent intent = createShareIntent(currentIndex);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;

                case 1:
                    if (wallpaperAllowed) {
                        checkPermissionThenSetWallpaper();
                    }
                    result = true;
                    break;

                case 2:
                    result = true;
                    break;
            }
            // If we handled it, just return true.
            if (result == true) {
                return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Allow captions to be visible unless they were turned off in the previous instance.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

        setToolbarTitle(R.string.Gallery39494_activity_title);

        // Get the ImageLoader singleton for later use to load photos.
        imageLoader = ImageLoader.getInstance(this);

        // Set up a receiver for when the wallpaper is set.
        // Afterwards, the user should see a toast confirming the update.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with the unregisterReceiver call in onDestroy. Keep both sides together, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Set up the pager.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = ((PhotoViewPager) findViewById(R.id.pager));
        // Converts 16dp to pixels for the current density, e.g. 16 * 2.0 = 32px on a density-2.0
        // screen. The cast truncates any fraction.
        int pageMargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setPageMargin(pageMargin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // If applicable, show the picture index from the intent.
        if (useIntentIndex) {
            Bundle params = getIntent().getExtras();
            int index = -1;
            if (params != null) {
                // An absent extra and an explicit -1 both mean no starting photo, and the pager
                // stays where it is.
                index = params.getInt("index_position", -1);
            }
            if (index != -1) {
                pager.setCurrentItem(index, false);
            }
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Add non-standard options; these are valid if their related feature is enabled.
        if (wallpaperAllowed) {
            // The first argument is the group id that onContextItemSelected switches on. The item
            // id is 0 for both entries, so the group alone tells them apart.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAllowed) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Hide options for items that have been disabled.
        // This can't be done until after the menu items are actually generated.
        if (menu != null) {
            if (!captionsAllowed) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperAllowed) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareAllowed) {
            // Add the share option if available.
            MenuItem item = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean returnVal = false;
        switch (item.getItemId()) {
            // Respond to the "Caption" option by toggling the state and reacting accordingly.
            case R.id.captions: {
                // The current page is refreshed first and with animation. The loop then updates
                // every other live page without animation. Pages created later read
                // captionsVisible in getItem, so they pick up the new state without being touched
                // here.
                captionsVisible = !captionsVisible;
                int index = pager.getCurrentItem();

                // Update the current index first so that the user has immediate visual feedback.
                refreshPhotoFragment(index, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // A missing entry or a cleared weak reference means that page's fragment is
                    // gone, and it is skipped.
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
                    if (weakRef != null) {
                        fragment = weakRef.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
                    if (i != index) {
                        if (photoFragment != null) {
                            photoFragment.setCaptionsVisible(captionsVisible, false);
                        }
                    }
                }
                return true;
            }

            case R.id.share: {
                int index = pager.getCurrentItem();
                Intent intent = createShareIntent(index);
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            }

            case R.id.set_as_wallpaper: {
                checkPermissionThenSetWallpaper();
                return true;
            }
            default: {
                returnVal = super.onOptionsItemSelected(item);
            }
        }
        return returnVal;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Applies the wallpaper once the storage permission has been granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Must equal the request code used in checkPermissionThenSetWallpaper.
        final int storageRequestCode = 2;
        switch (requestCode) {
            case storageRequestCode: {
				/*
				 * If we have results to process.
				 * (That is, if the result request was actually handled.)
				 */
                if (grantResults.length > 0) {
                    // If permission was granted.
                    if (grantResults[0] == android.content.pm.PackageManager.PERMISSION_GRANTED) {
                        // Uses the page that is current when the result arrives, which can differ
                        // from the page shown when the request started.
                        applyWallpaper(pager.getCurrentItem());
                    }
                }
                break;

            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        // Reads the same key as onCreate. Both default to captions on when the key is absent.
        if (inState != null) {
            // Default to captions on.
            captionsVisible = inState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(inState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * An adapter that creates a set of pages corresponding to the photos of an album.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Keyed by pager position. The references are weak so the map never keeps a destroyed
         * fragment alive, and it is read by the caption toggle loop.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup viewGroup, int position, Object fragmentToDestroy) {
            super.destroyItem(viewGroup, position, fragmentToDestroy);
            // The map entry is kept but cleared. Readers must treat a cleared reference the same
            // as a missing one.
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);

            if (weakRef != null) {
                weakRef.clear();
            }
        }

        /*
         * Required override for the PagerAdapter associated with the pager.
         * Tells the pager how many photos there are.
         */
        @Override
        public final int getCount() {
            // The count is the length of the photo_files array and is re-read from resources on
            // every call.
            String photoFiles[] = getResources().getStringArray(R.array.Gallery39494_photo_files);
            return photoFiles.length;
        }

        /*
         * Creates and returns a fragment based on the given position in the pager.
         * This is a required override for the PagerAdapter being used.
         * > position - the index of the fragment to be returned
         */
        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragmentAtPosition = null;
            Resources resources = getResources();
            if (resources != null) {
                // All three arrays are indexed by the same position. The titles and captions
                // arrays need at least as many entries as photo_files, or indexing throws
                // ArrayIndexOutOfBoundsException.
                String[] photoFiles = resources.getStringArray(R.array.Gallery39494_photo_files);
                String[] captionTitles = resources.getStringArray(R.array.Gallery39494_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery39494_photo_captions);
                if (photoFiles != null && captionTitles != null && captions != null) {
                    // This prefix must stay identical to the one in getPhotoPath. Sharing and
                    // wallpaper use that path to reach the same asset the pager displays.
                    String filePath = "Gallery39494/gallery_272284_182190_39494/" + photoFiles[position];
                    // captionsVisible is read at creation time, so a new page matches the current
                    // toggle state.
                    fragmentAtPosition = PhotoViewerFragment.newInstance(filePath, captionTitles[position], captions[position], captionsVisible, imageLoader);
                }
            }

            return fragmentAtPosition;
        }

        @Override
        public final Object instantiateItem(ViewGroup viewGroup, int position) {
            Object fragmentObject = super.instantiateItem(viewGroup, position);

            // Check if the fragment instantiated is not null, then we can instantiate it properly.
            if (fragmentObject != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) fragmentObject;
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);

                if (weakRef != null) {
                    weakRef.clear();
                }
                // Replaces any earlier reference for this position. refreshPhotoFragment also
                // calls this method, so a position can be recorded more than once.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return fragmentObject;
        }
    }

    /**
     * Page scroll callback.
     */
    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Always update directly adjacent fragments so that there isn't
        // a quick jump that occurs when they are centered in the UI.
        refreshPhotoFragment(position, captionsVisible, false);
        // Refreshes pages position and position + 1. The bounds check in refreshPhotoFragment
        // turns position + 1 past the end into a no-op; with 5 photos and position = 4, page 5 is
        // ignored.
        refreshPhotoFragment(position + 1, captionsVisible, false);
    }

    /**
     * Page change callback.
     */
    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    /**
     * Page change callback.
     */
    @Override
    public final void onPageSelected(int position) {
        pager.pendingState = null;
        // Re-applies the current caption state to page position without animation.
        refreshPhotoFragment(position, captionsVisible, false);
    }

    /**
     * Updates a photo fragment to properly display the latest layout state.
     * <p/>
     * > position - the index of the fragment to update
     * > captionsVisible - indicates whether captions are visible
     * > animate - indicates whether to animate the fade out
     */
    private void refreshPhotoFragment(int position, boolean captionsVisible, boolean animate) {
        // Only try to load if the given position makes sense.
        if (position >= 0 && position < pagerAdapter.getCount()) {
            // The result is cast without a type check, so every page the adapter returns must be a
            // PhotoViewerFragment.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        int res = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned counterparts. Any other style
        // resource passes through unchanged.
        if (res == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (res == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return res;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * ImageLoader handed to each photo fragment created by the PhotoPagerAdapter.
     */
    private ImageLoader imageLoader = null;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery39494_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Out-of-range positions produce no path. Every caller checks the result before using it.
     */
    private String getPhotoPath(int position) {
        String path = "";
        String photoFiles[] = getResources().getStringArray(R.array.Gallery39494_photo_files);
        if (position >= 0 && position < photoFiles.length) {
            if (!photoFiles[position].equals("")) {
                path = "Gallery39494/gallery_272284_182190_39494/" + photoFiles[position];
            }
        }
        return path;
    }

    /**
     * Builds a chooser intent for sharing the photo at the given position.
     */
    private Intent createShareIntent(int position) {
        Intent result = null;

        if (shareAllowed) {
            if (shareAllowed) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                /*
                 * Share the asset through the file asset provider.
                 */
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    // Points the share target at the asset-relative path through the app's content
                    // provider. No file is written to storage for sharing.
                    Uri uri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + filePath);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    result = shareIntent;
                }
            }

            // The chooser is built only when a share intent exists. Otherwise the method returns
            // null.
            if (result != null) {
                result = Intent.createChooser(result, getString(R.string.share_using));
            }
        }

        return result;
    }

    private void applyWallpaper(int position) {
        if (wallpaperAllowed) {
            // Only when both conditions hold is the asset streamed straight into WallpaperManager.
            // Otherwise the photo is copied to public storage and offered through an attach-data
            // chooser.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    try {
                        // Write the photo to the default wallpaper.
                        wallpaperPending = true;
                        InputStream inputStream = getResources().getAssets().open(filePath);
                        try {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperAllowed) {
                    /*
                     * Save the file to the gallery.
                     */
                    String filePath = getPhotoPath(position);
                    if (filePath != "") {
                        Uri uri = savePhotoToGallery(position, wallpaperAllowed);
                        if (uri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Get the path to the file on SD card.
                        File file = new File(uri.getPath());
                        String path = file.getAbsolutePath();

                        Uri imageUri = null;
                        // Reuses an existing MediaStore row for this path when one exists. A new
                        // row is inserted only if the copied file is really on disk.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            imageUri = Uri
                                    .withAppendedPath(
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                            String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, path);
                            imageUri = getContentResolver().insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (imageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // Lets the chosen app read and write the MediaStore entry it receives.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(
                                    intent, getString(R.string.set_as_chooser_title));
                            // The chooser starts as a new task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ignored) {
                                /*
                                 * No application handles the attach request; fall back.
                                 */
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                 /*
                                  * Otherwise set the wallpaper stream directly.
                                  */
                                    try {
                                        if (filePath != "") {
                                            try {
                                                // Write the photo to the default wallpaper.
                                                wallpaperPending = true;
                                                InputStream inputStream = getResources().getAssets().open(filePath);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                } finally {
                                                    inputStream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException e) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe) {
                                        // do nothing
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This attempts to save a photo to a public non-private directory.
     * The Gallery app is then updated via a broadcast directed to the system scanner.
     */
    private Uri savePhotoToGallery(int position, boolean forWallpaper) {
        String filePath = getPhotoPath(position);
        Uri result = null;
        if (filePath != "") {
            Uri uri = Uri.parse(filePath);
            if (uri != null) {
                // Build the name of the saved file.
                String prefix = "";
                String segment = uri.getLastPathSegment();
                // The extension keeps its dot, e.g. "room.jpg" gives ".jpg". Asset names must
                // contain a dot, since lastIndexOf returns -1 otherwise and substring(-1) throws.
                String path = segment.substring(segment.lastIndexOf("."));
                String extension = path;
                // For wallpaper saves the prefix is fixed, so "room.jpg" is saved as
                // "wallpaper.jpg", or as a numbered variant if that name is taken.
                if (forWallpaper) {
                    if (segment != null && !"".equals(segment)) {
                        prefix = "wallpaper";
                        extension = segment.substring(segment.lastIndexOf("."));
                        path = extension;
                    } else {
                        prefix = "wallpaper";
                        path = ".jpg";
                        extension = path;
                    }
                } else {
                    if (segment != null && !"".equals(segment)) {
                        prefix = segment;
                        path = segment.substring(segment.lastIndexOf("."));
                        extension = path;
                    } else {
                        prefix = "image";
                        path = ".jpg";
                        extension = path;
                    }
                }

                /*
                 * Pick the public pictures folder for this app.
                 */
                File applicationDirectory;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Photos are copied into a "Small Kitchen Design" folder under the shared
                    // Pictures directory.
                    applicationDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Design");
                } else {
                    applicationDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
                }

                // Check if the directory exists.
                if (!applicationDirectory.exists()) {
                    applicationDirectory.mkdirs();
                }

                // Generate the path to the file with a valid supported extension.
                path = applicationDirectory.getAbsolutePath();
                String uniquePath = null;
                if (path != null) {
                    uniquePath = uniqueFilePath(path, prefix, extension);
                }

                File destinationFile = null;
                if (uniquePath != null) {
                    result = Uri.parse(uniquePath);

                    if (result != null) {
                        destinationFile = new File(result.getPath());
                    }
                }

                if (destinationFile != null) {
                    try {
                        // Copy the asset to the new location.
                        copyAssetToFile(this.getResources().getAssets().openFd(filePath), destinationFile);

                        // Tell the system to check for changes in the new directory.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));

                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return result;
    }

    /**
     * A helper method that finds a usable file path in the given directory using the given prefix and extension.
     */
    private static String uniqueFilePath(String folderPath, String prefix, String extension) {
        File candidate;
        String name;

        // Build the file name parts.
        name = prefix + extension;

        // Build the basic file to be copied.
        candidate = new File(folderPath, name);

        // Keep checking/incrementing our id to get a unique name.
        int count = 0;
        // The first candidate has no number; later tries add 1, 2, ... For example, with
        // "wallpaper.jpg" and "wallpaper1.jpg" already present, the result is "wallpaper2.jpg".
        while (candidate.exists()) {
            count++;
            // Rebuild the file name to see if we have a unique file name yet.
            name = prefix + count + extension;
            candidate = new File(folderPath, name);
        }

        // Generate the unique path.
        return "file://" + folderPath + File.separator + name;
    }

    /**
     * Copy a file from the given af to the given dest. Useful for moving asset files to an area
     * where they'll be used as an attachment or something similar.
     *
     * @param af   asset file descriptor containing the file to be saved
     * @param dest path to where the file should be saved to
     */
    private static void copyAssetToFile(AssetFileDescriptor af, File dest) throws IOException {

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(af.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // The failure is rethrown so savePhotoToGallery's catch sees it.
            throw e;
        } finally {
            // Closing out also flushes the BufferedOutputStream. Without it the last buffered
            // bytes never reach the file.
            try {

                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    private void checkPermissionThenSetWallpaper(){
        // The code is also stored in permissionRequestCode because the dialog listener below reads
        // it when tapped. Both must match onRequestPermissionsResult.
        final int storageRequestCode = 2;
        permissionRequestCode = storageRequestCode;
        int permCheck;
        permCheck = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permCheck != PackageManager.PERMISSION_GRANTED) {
            // We don't have permission.
            // If we should show a reason...
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Show dialog with explanation of why the user might grant permission.
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only the positive button sends the permission request. The negative
                            // button just closes the dialog.
                            case DialogInterface.BUTTON_POSITIVE:
                                // Give app permission to access storage.
                                ActivityCompat.requestPermissions(
                                        Gallery39494_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                // No-op; just close the window.
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create().show();
            }
            // Else, permission hasn't been declined, so ask for permission.
            else{
                // Give app permission to access storage.
                ActivityCompat.requestPermissions(
                        Gallery39494_Content.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        storageRequestCode);
            }

        }
        // We already have permission; we don't need to ask for it again.
        else{
            // With the permission already held, the wallpaper is applied now. Otherwise it is
            // applied from onRequestPermissionsResult once the user grants access.
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private int permissionRequestCode;
}
