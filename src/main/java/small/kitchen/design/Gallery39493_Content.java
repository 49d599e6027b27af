package small.kitchen.design;

import android.Manifest;
import android.annotation.SuppressLint;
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

/**
 * Provides a swipe-able interface to iterate over, view and save photos from 272284_182190_39493.
 */
public class Gallery39493_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /**
     * Decides whether the parent activity can be reached from this activity.
     */
    private static ParentReachabilityChecker navigationHelper = new ParentReachabilityChecker();

    /**
     * Adapter to populate the view pager.
     */
    PhotoPagerAdapter pagerAdapter;

    /**
     * The view pager in which we'll push photos.
     */
    PhotoViewPager viewPager;

    /**
     * Identifies the currently pending permission request.
     */
    private int permissionRequestCode;

    /**
     * If positive, the zero-based index of the selected item.
     */
    int selectedIndex = -1;

    /**
     * Indicates if the selectedIndex will be searched for in an extra bundle of the activity intent.
     */
    private boolean useIntentIndex = true;

    /**
     * Indicates if the Set As Wallpaper feature is enabled.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * Indicates if the share feature is enabled.
     */
    private boolean shareEnabled = true;

    /**
     * Indicates if the caption display feature is enabled.
     */
    private boolean captionsEnabled = true;

    /**
     * A broadcast receiver that is notified when the wallpaper has been changed.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Turns true when the user has initiated the Set As Wallpaper action.
     */
    private boolean wallpaperPending = false;

    /**
     * If true, captions for a photo are displayed; otherwise, they aren't.
     */
    private boolean captionsVisible = captionsEnabled;

    /**
     * The image loader shared by every photo fragment.
     */
    private ImageLoader imageLoader = null;

    /**
     * A class that receives notification from the system concerning the wallpaper.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Toasts only for changes this activity started. Clearing the flag gives one toast per
            // request and ignores wallpaper changes made by other applications.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    protected int getDetailOverridesResId() {

        // Use the pinned variants of the detail overrides styles.
        int detailOverridesResId = super.getDetailOverridesResId();
        // Unpinned detail styles are swapped for their pinned variants. Any other style id is
        // returned unchanged.
        if (detailOverridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (detailOverridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            detailOverridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return detailOverridesResId;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery39493_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();        
    }

    /**
     * Initializes the activity.
     *
     * @param savedInstanceState the saved state of the activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the title and toolbar state.
        setToolbarTitle(R.string.Gallery39493_activity_title);

        // Attempt to extract the state of captions on the display.
        if (savedInstanceState != null) {
            // The key "CaptionState" must match the one written in onSaveInstanceState and read in
            // onRestoreInstanceState. A missing key defaults to showing captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            // With no saved state, captions start visible exactly when captions are enabled.
            captionsVisible = captionsEnabled;
        }

        // Obtain the image loader shared by the photo fragments.
        imageLoader = ImageLoader.getInstance(this);

        // Set up a broadcast receiver to listen for wallpaper change events from the OS.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy. The two calls must stay paired, because
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Configure the view pager.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16 dp gap between pages is converted to pixels for this screen. At a density of 2.0
        // it becomes 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // The adapter is set before setCurrentItem below, so the pager has pages to move to when
        // the intent index is applied.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        // If enabled, look for the index of the selected item to display from our intent data.
        if (useIntentIndex) {
            Bundle intentExtras = getIntent().getExtras();
            int selectedItem = -1;
            if (intentExtras != null) {
                // -1 means "no index supplied". In that case the pager stays on its first page.
                // The jump is made without animation.
                selectedItem = intentExtras.getInt("index_position", -1);
            }
            if (selectedItem != -1) {
                viewPager.setCurrentItem(selectedItem, false);
            }
        }

        // Load an ad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the options.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove items based on activity capabilities.
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the share action if share support is enabled.
        if (shareEnabled) {
            // The share item is added in code with id R.id.share, which onOptionsItemSelected
            // handles. It appears only when shareEnabled is true.
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
    protected boolean getHandleCustomWindowColor() {

        // This activity does not handle the custom window color.
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Indicates if the activity should be treated as a detail activity.
     *
     * @return true, as this activity is a detail activity.
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Invoked when the user makes a choice from the context menu.
     *
     * @param item the menu item that was selected.
     *
     * @return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Get the current item in the pager.
        int currentPosition = viewPager.getCurrentItem();
        if (currentPosition == -1) {
            return super.onContextItemSelected(item);
        }

        // Handle the requested action.
        switch (item.getGroupId()) {

            // Case: Set as wallpaper.
            case 1: {
                if (wallpaperEnabled) {
                    ensureStoragePermission();
                }
                break;
            }

            case 2: {
                break;
            }

            // Case: Share.
            case 3: {
                if (shareEnabled) {
                    Intent shareIntent = createShareIntent(currentPosition);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            }

            default: {
                return super.onContextItemSelected(item);
            }
        }

        // We handled the context menu item selection.
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids 1 and 3 are what onContextItemSelected switches on. Changing either here
            // requires changing the case there.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Invoked when an option is selected from the action bar, overflow action bar or options menu.
     *
     * @param item the menu item selected.
     *
     * @return true if the item should have no further processing; false to allow further processing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            case R.id.captions: {

                // Toggle the captions state.
                captionsVisible = captionsVisible == true ? false : true;
                int currentPage = viewPager.getCurrentItem();

                // Tell the current view to update.
                updateFragment(currentPage, captionsVisible, true);

                // Update any cached fragments for the other pages without animation.
                for (int fragIndex = 0; fragIndex < pagerAdapter.getCount(); fragIndex++) {
                    // The cache holds weak references, so a fragment may already have been
                    // collected. A null entry is skipped, and that page picks up captionsVisible
                    // when getItem builds it again.
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentCache.get(fragIndex);
                    if (fragmentReference != null) {
                        cachedFragment = fragmentReference.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    // The current page is skipped here because it was already updated, with
                    // animation, above.
                    if (fragIndex != currentPage && fragment != null) {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            }
            case R.id.set_as_wallpaper: {
                ensureStoragePermission();
                return true;
            }
            case R.id.share: {
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
            }
            default:
                // If we got here, the user's action was not recognized. Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Identifies the specific code that describes our pending permission request.
     */
    private final static int PERMISSION_REQ_FILE_WRITE = 2;

    /**
     * Sets up a storage permission request and then waits for user response.
     */
    private void ensureStoragePermission() {

        // A request result comes back to onRequestPermissionsResult under this code. Only
        // PERMISSION_REQ_FILE_WRITE (2) leads to setAsWallpaper.
        permissionRequestCode = PERMISSION_REQ_FILE_WRITE;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show explanation of this capability to the user.
                String rationale = getString(R.string.file_save_permission_request);
                // The positive button triggers the system permission request. The negative button
                // dismisses the dialog without requesting anything.
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery39493_Content.this,
                                    new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };

                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale)
                        .setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
            } else {

                // No explanation needed; request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQ_FILE_WRITE);
            }
        } else {

            // Permission has already been granted
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Generates a unique file URI for a file with the given name.
     *
     * @param imageFolder the folder containing images.
     * @param prefix the base name of the file.
     * @param suffix the file extension.
     *
     * @return an associated URI.
     */
    private static String uniqueFileUri(String imageFolder, String prefix, String suffix) {

        // Create a full file name with the given prefix.
        String fileName = prefix + suffix;

        // Start with an index value of 0.
        int count = 0;

        // Generate a new file name until one that doesn't exist is found.
        File file = new File(imageFolder, fileName);
        // Probes name after name until one is free. With prefix "wallpaper" and suffix ".jpg", it
        // tries wallpaper.jpg, then wallpaper1.jpg, wallpaper2.jpg and so on, so an existing copy
        // is never overwritten. The check and the later write are separate steps.
        while (file.exists()) {

            // Increment the index for use in the file name.
            count++;

            // Generate a new file name to check.
            fileName = prefix + count + suffix;

            // Generate a file handle for the new file name.
            file = new File(imageFolder, fileName);
        }

        // Return the unique file URI.
        return "file://" + imageFolder + File.separator + fileName;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQ_FILE_WRITE: {

                // Did we receive an affirmative result for this runtime request?
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission was granted, set the image as the wallpaper.
                    setAsWallpaper(viewPager.getCurrentItem());
                }
            }
            break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Retrieve the captions visibility state.
        if (savedInstanceState != null) {
            // Captions state is read before calling super so that it is already current during
            // restoration.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the captions visibility state so that it survives a restart.
        if (outState != null) {
            // Written under the same "CaptionState" key that onCreate and onRestoreInstanceState
            // read back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister our wallpaper receiver.
        unregisterReceiver(wallpaperReceiver);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // Update the adjacent fragments.
        updateFragment(position + 0, captionsVisible, false);
        // Updates the page at position and the one after it. On the last page position + 1 equals
        // getCount(), and the range check in updateFragment makes that call a no-op.
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // pendingState is cleared before the caption state of the page at position is reapplied.
        viewPager.pendingState = null;
        updateFragment(position, captionsVisible, false);
    }

    /**
     * Updates the caption visibility of the fragment at the given position, if it is in range.
     *
     * @param itemNumber the zero-based position of the page.
     * @param showDescription true to show the caption; false to hide it.
     * @param smoothFade true to animate the change.
     */
    private void updateFragment(int itemNumber, boolean showDescription, boolean smoothFade) {

        // Out-of-range positions are ignored, so callers may pass neighbours such as position + 1
        // without checking bounds.
        if (itemNumber < 0 || itemNumber >= pagerAdapter.getCount()) {
            return;
        }
        // FragmentStatePagerAdapter returns the existing fragment for a position when it already
        // has one, so this usually updates a live page rather than creating a new one.
        PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, itemNumber);
        if (fragment != null) {
            fragment.setCaptionsVisible(showDescription, smoothFade);
        }
    }

    /**
     * Sets the photo at the given position as the wallpaper, either directly through the
     * wallpaper manager or by offering a chooser of applications that can handle the image.
     *
     * @param photoPosition the position of the photo to use for the wallpaper.
     */
    @SuppressLint("InlinedApi")
    private void setAsWallpaper(int photoPosition) {

        // Nothing to do if the host environment does not support wallpaper.
        if (!wallpaperEnabled) {
            return;
        }

        // Case: API level below 9; set the wallpaper directly.
        String photoPath;
        // The direct WallpaperManager path is taken only below API level 9 and only when
        // WallpaperSupport does not prefer the chooser. Every outcome of this branch returns
        // without reaching the chooser code.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
            photoPath = getPhotoPath(photoPosition);
            if (photoPath != "") {
                try {

                    // Update the wallpaper pending flag in case we succeed.
                    wallpaperPending = true;

                    // Set the image.
                    InputStream imageAsset = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(imageAsset);
                    } finally {
                        imageAsset.close();
                    }
                    getActivityTitleForAnalytics();
                    return;
                } catch (IOException ioe) {
                    // The flag is cleared on failure so that a later wallpaper change made
                    // elsewhere does not produce a false success toast.
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
            }
            return;
        }

        // Case: offer the image to an application through a chooser.
        if (wallpaperEnabled) {
            photoPath = getPhotoPath(photoPosition);
            if (photoPath != "") {

                // Copy to local storage and then retrieve the uri thereof.
                Uri dest = copyImageToStorage(photoPosition, wallpaperEnabled);
                if (dest == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                // Query for the image record from the image url provided.
                File localFile = new File(dest.getPath());
                String localPath = localFile.getAbsolutePath();
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.ImageColumns._ID},
                        MediaStore.Images.ImageColumns.DATA + "=? ",
                        new String[]{localPath}, null);

                // Prepare the uri target of the intent we'll use to instigate the action.
                Uri intentTarget = null;

                // Record available?
                if (cursor != null && cursor.moveToFirst()) {

                    // Exists; use it.
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    intentTarget = Uri.withAppendedPath(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (localFile.exists()) {

                    // Doesn't exist; add it.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, localPath);
                    intentTarget = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                // Do we have the requested target?
                if (intentTarget != null) {

                    // Build the intent for image attachment.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(intentTarget, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // Grants the receiving application read and write access to the content URI
                    // for the duration of its task.
                    intent.addFlags(
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Build the chooser.
                    Intent chooserIntent = Intent.createChooser(
                        intent, getString(R.string.set_as_chooser_title));
                    // The chooser starts in a new task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();

                    // Launch the chooser.
                    try {
                        startActivity(chooserIntent);
                        return;
                    } catch (ActivityNotFoundException ex) {

                        // No activity can handle the intent; fall back to the wallpaper manager.
                        if (WallpaperSupport.hasFallback()) {

                            // Do *not* attempt alternate solutions on this device.
                            WallpaperSupport.showFallback(this);
                            return;
                        }
                        try {

                            // Try to set the selected image as the system wallpaper.
                            if (photoPath != "") {
                                try {

                                    // Update the wallpaper pending flag in case we succeed.
                                    wallpaperPending = true;

                                    // Set the image.
                                    InputStream imageAsset = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(imageAsset);
                                    } finally {
                                        imageAsset.close();
                                    }
                                    getActivityTitleForAnalytics();
                                    return;
                                } catch (IOException ioe) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    return;
                                }
                            }
                        } catch (java.lang.NullPointerException npe) {
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Gets a path to a named photo.
     *
     * @param photoIndex the zero-based index of the photo.
     *
     * @return a path to the photo or an empty string if the file could not be found.
     */
    private String getPhotoPath(int photoIndex) {

        // Load the photo files array.
        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery39493_photo_files);
        String photoDisplayPath = "";
        // Returns "" for a negative or out-of-range index. Otherwise the array entry is prefixed
        // with the asset folder, so "kitchen1.jpg" becomes
        // "Gallery39493/gallery_272284_182190_39493/kitchen1.jpg".
        if (photoIndex >= 0 && photoIndex < photoFiles.length) {
            if (!photoFiles[photoIndex].equals("")) {
                photoDisplayPath = "Gallery39493/gallery_272284_182190_39493/" + photoFiles[photoIndex];
            }
        }
        return photoDisplayPath;
    }

    /**
     * Creates and returns the share Intent for the given image.
     *
     * @param position the position of the desired image record.
     *
     * @return the launchable intent, or null if sharing is not possible.
     */
    private Intent createShareIntent(int position) {

        // Share enabled?
        if (!shareEnabled) {
            return null;
        }

        // Build the required intent.
        Intent sendIntent = null;
        if (shareEnabled) {
            sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("image/jpeg");
            String imagePath = getPhotoPath(position);
            if (imagePath != "") {
                // The asset path is appended to the FileAssetProvider content URI, so the receiver
                // reads the image through that provider and not from a file. The MIME type is
                // always image/jpeg.
                Uri imageUri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + imagePath);
                sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            } else {
                // Without a photo path no intent is built, and the method returns null.
                sendIntent = null;
            }
        }

        // Return the chooser.
        if (sendIntent != null) {
            return Intent.createChooser(sendIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Causes an image to be copied from assets to a folder in shared storage.
     *
     * @param position the position of the image to copy.
     * @param useWallpaperName if true, the copy is named "wallpaper"; otherwise the asset's own
     *               name is kept.
     *
     * @return a URI to the local image copy.
     */
    @SuppressLint("InlinedApi")
    private Uri copyImageToStorage(int position, boolean useWallpaperName) {
        Uri photoUri = null;

        // Ensure that there is a valid path to a file that can be copied.
        String photoPath = getPhotoPath(position);  // Will return "" if the position-indexed photo is invalid.
        if (photoPath != "") {

            // Get the extension of the image file.
            Uri uri = Uri.parse(photoPath);
            if (uri != null) {

                String baseName = uri.getLastPathSegment();
                // The extension runs from the last dot of the last path segment, so "kitchen1.jpg"
                // gives ".jpg" and "a.b.png" gives ".png".
                String ext = baseName.substring(baseName.lastIndexOf("."));
                // With useWallpaperName only the base name is replaced, so the example asset is
                // stored as wallpaper.jpg, or as wallpaper1.jpg if that name is taken.
                if (useWallpaperName) {

                    // Fall back to a default name when the asset name is missing.
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "wallpaper";
                        ext = ".jpg";
                    } else {
                        ext = baseName.substring(baseName.lastIndexOf("."));
                        baseName = "wallpaper";
                    }
                } else {

                    // Fall back to a default name when the asset name is missing.
                    if (baseName == null || "".equals(baseName)) {
                        baseName = "image";
                        ext = ".jpg";
                    }
                }

                // Build a file handle for the folder in which the image file will be stored.
                File folder;
                // The copy goes under the public Pictures directory in a "Small Kitchen Design"
                // folder. On API level 8 and above the platform supplies that directory. Below 8
                // the path is built from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    folder = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        File.separator + "Small Kitchen Design"
                    );
                } else {
                    folder = new File(Environment.getExternalStorageDirectory()
                            + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
                }

                // Ensure that the folder exists.
                if (!folder.exists()) {
                    // mkdirs also creates any missing parent directories.
                    folder.mkdirs();
                }

                String imageFolder = folder.getAbsolutePath();
                if (imageFolder != null) {

                    // Build the name of the file.
                    String imageFile = uniqueFileUri(imageFolder, baseName, ext);

                    // Get the image file as a handle.
                    if (imageFile != null) {
                        // photoUri is assigned before the copy starts, but this method returns
                        // null when openFd or the copy throws, or when the path or URI could not
                        // be built.
                        photoUri = Uri.parse(imageFile);
                        File destinationFile = null;
                        if (photoUri != null) {
                            destinationFile = new File(photoUri.getPath());
                        }

                        // Create the file for write.
                        if (destinationFile != null) {
                            AssetFileDescriptor sourceFile;
                            try {
                                sourceFile = getResources().getAssets().openFd(photoPath);

                                // Attempt to copy the file.
                                copyAssetToFile(sourceFile, destinationFile);
                                // Asks the media scanner to index the new file so that it shows up
                                // in galleries and the MediaStore.
                                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                                return null;
                            }
                        }
                    }
                }
            }
        }

        // Return the local file URI.
        return photoUri;
    }

    /**
     * Copies an asset to an external file.
     *
     * @param assetFd the file to read the contents from.
     * @param outFile the file to receive the contents.
     *
     * @throws IOException on error.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File outFile) throws IOException {
        OutputStream out = null;
        InputStream in = null;
        try {
            // Copies in 8 KB chunks until read returns -1 at end of stream. Only the bytes
            // actually read on each pass are written.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            // Errors are logged and rethrown, so the caller's IOException handler still runs.
            throw ioe;
        } finally {
            // The input is closed before the output, and closing the output flushes its buffer to
            // the file.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    /**
     * Provides a mechanism to look up fragments managed by the view pager system in a stable
     * manner.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Map that associates as index value in the pager with a fragment instance.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache
            = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Initializes the adapter.
         *
         * @param fm fragment manager.
         */
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);

            // Clear the cached entry if it existed.
            WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
            if (fragmentReference != null) {
                // Clears the reference for a destroyed position so the caption toggle no longer
                // reaches that fragment.
                fragmentReference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count comes from the files array. The titles and captions arrays must be at
            // least as long, because getItem indexes all three by the same position.
            return getResources().getStringArray(R.array.Gallery39493_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {

            // Acquire the array of photo file paths.
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery39493_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery39493_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery39493_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    return PhotoViewerFragment.newInstance(
                            "Gallery39493/gallery_272284_182190_39493/" + photoFiles[position],
                            photoTitles[position], photoCaptions[position], captionsVisible,
                            imageLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object pageObj = super.instantiateItem(container, position);
            if (pageObj != null) {
                PhotoViewerFragment pageFragment = (PhotoViewerFragment) pageObj;
                WeakReference<Fragment> fragmentReference = fragmentCache.get(position);
                if (fragmentReference != null) {
                    fragmentReference.clear();
                }
                // Each position holds at most one reference, and a fragment created again replaces
                // the old entry.
                fragmentCache.put(position, new WeakReference<Fragment>(pageFragment));
            }
            return pageObj;
        }
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
}
