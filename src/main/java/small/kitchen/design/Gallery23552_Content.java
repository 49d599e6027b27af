/*
 * Shows a gallery's bundled image assets full screen in a swipeable pager and lets the user toggle
 * captions, share the current photo, or set it as wallpaper. Every photo operation starts from
 * getPhotoPath, which turns a pager position into an asset path from the photo-files array.
 * PhotoPagerAdapter builds one PhotoViewerFragment per entry and keeps weak references so caption
 * changes can reach live pages. The wallpaper action goes checkStoragePermission, then
 * onRequestPermissionsResult if needed, then setAsWallpaper, which copies the asset to public
 * storage and hands it to a chooser or to WallpaperManager. The wallpaperPending flag is shared
 * with WallpaperReceiver so a success toast appears only after a wallpaper write this activity
 * started.
 */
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
 * Detail activity for one photo gallery; it listens to its own pager for page changes so caption
 * visibility stays in step while swiping.
 */
public class Gallery23552_Content extends AndromoActivity
        implements ViewPager.OnPageChangeListener {

    /**
     * Request code for the storage permission; onRequestPermissionsResult matches it and passes
     * any other code to the superclass.
     */
    private static final int PERMISSION_REQUEST_SAVE_TO_STORAGE = 2;
    /**
     * Static, so one checker serves every instance of this activity when isParentReachable runs.
     */
    private static AndromoActivity.ParentReachabilityChecker navigationHelper = new AndromoActivity.ParentReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    /**
     * Read by the rationale dialog's listener, which runs later; it is set to the storage request
     * code at the start of each permission check.
     */
    private int permissionRequestCode;

    /**
     * When true, onCreate opens the pager at the "index_position" extra from the launch intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Computed once per instance; it gates the wallpaper context-menu entry, the wallpaper options
     * item and the work inside setAsWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    /**
     * Caption visibility used when there is no saved state; when false, the captions options item
     * is also removed.
     */
    private boolean captionsDefault = true;

    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared when that write fails or
     * when the receiver has shown its success toast.
     */
    private boolean wallpaperPending = false;
    private boolean captionsShown = captionsDefault;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates, so it must be set
     * before the adapter makes pages.
     */
    private ImageLoader imageLoader = null;

    private Uri copyPhotoToStorage(int position, boolean asWallpaper) {
        Uri localPhotoUri;
        String photoPath = getPhotoPath(position);
        File destinationFile = null;
        // An empty path from getPhotoPath means no photo at this position, so nothing is copied.
        if (photoPath != "") {
            localPhotoUri = Uri.parse(photoPath);
            if (localPhotoUri != null) {
                String localFileName = localPhotoUri.getLastPathSegment();
                // The extension keeps its leading dot: "kitchen.png" gives ".png", which
                // uniqueFileUrl appends after the base name.
                String localFileExtension = localFileName.substring(localFileName.lastIndexOf("."));
                // Wallpaper copies share one base name, so repeated saves are told apart only by
                // the number uniqueFileUrl adds.
                if (asWallpaper) {
                    if (localFileName != null && !"".equals(localFileName)) {
                        localFileExtension = localFileName.substring(localFileName.lastIndexOf("."));
                        localFileName = "wallpaper";
                    } else {
                        localFileName = "wallpaper";
                        localFileExtension = ".jpg";
                    }
                } else {
                    if (localFileName == null || "".equals(localFileName)) {
                        localFileName = "image";
                        localFileExtension = ".jpg";
                    }
                }

                File sharedDirectory;
                // API 8 and later ask the platform for the public Pictures folder; older versions
                // build the same location from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    sharedDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Design");
                } else {
                    sharedDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
                }
                // The mkdirs result is not checked; if the folder is missing, opening the output
                // file throws an IOException and the method returns null.
                if (!sharedDirectory.exists()) {
                    sharedDirectory.mkdirs();
                }

                String sharedPath = sharedDirectory.getAbsolutePath();
                if (sharedPath != null) {
                    sharedPath = uniqueFileUrl(sharedPath, localFileName, localFileExtension);
                }
                if (sharedPath != null) {
                    localPhotoUri = Uri.parse(sharedPath);
                    if (localPhotoUri != null) {
                        destinationFile = new File(localPhotoUri.getPath());
                    }
                } else {
                    localPhotoUri = null;
                }

                if (destinationFile != null) {
                    try {
                        // openFd maps the asset's bytes inside the APK; any IOException here or
                        // during the copy makes the method return null instead of a Uri.
                        final AssetFileDescriptor photoFd = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(photoFd, destinationFile);
                        // The scan broadcast asks the media scanner to index the new file, which
                        // setAsWallpaper later looks up in MediaStore.
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localPhotoUri);
                        sendBroadcast(mediaScanIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return localPhotoUri;
            }
            return null;
        }
        return null;
    }

    private static String uniqueFileUrl(String destDir, String prefix, String extension) {
        String fileName = prefix + extension;
        int c = 0;
        File file = new File(destDir, fileName);
        while (file.exists()) {
            c++;
            fileName = prefix + c + extension;
            file = new File(destDir, fileName);
        }

        return ("file://" + destDir + File.separator + fileName);
    }

    /**
     * Entry point for the wallpaper action from both menus. With the permission already granted it
     * sets the wallpaper at once. Otherwise it requests the permission, possibly after a rationale
     * dialog, and setAsWallpaper runs later from onRequestPermissionsResult.
     */
    private void checkStoragePermission() {
        permissionRequestCode = PERMISSION_REQUEST_SAVE_TO_STORAGE;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Explain why the permission is needed if the user denied the request before.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String description = getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener listener
                        = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // OK and Cancel share this listener; only OK goes on to request the
                        // permission, so Cancel drops the wallpaper action.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }
                        ActivityCompat.requestPermissions(Gallery23552_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                };

                // The permission is requested once the user accepts the explanation.
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(description)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                // Request the permission. The result will be received in onRequestPermissionsResult().
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_SAVE_TO_STORAGE);
            }
        } else {
            // Permission is already available, set the wallpaper
            setAsWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Callback received when a permissions request has been completed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // The wallpaper is set for the page that is current when the result arrives, which may
        // differ from the page shown when the action was chosen.
        switch (requestCode) {
            case PERMISSION_REQUEST_SAVE_TO_STORAGE:
                // Received permission result for storage permission.
                // Check if the only required permission has been granted
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Storage permission has been granted, the wallpaper can be set
                    setAsWallpaper(viewPager.getCurrentItem());

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While swiping, the outgoing page and the one after it are both on screen, so both get
        // the current caption state without animation. Position+1 past the last page is ignored by
        // the bounds check in setFragmentCaptions.
        setFragmentCaptions(position, captionsShown, false);
        setFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's pendingState each time a new page becomes selected, then applies
        // captions to that page.
        viewPager.pendingState = null;
        setFragmentCaptions(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23552_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // The two unpinned detail styles are swapped for their pinned counterparts; any other
        // style id is returned unchanged.
        int overridesResId = super.getDetailOverridesResId();
        if (overridesResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResId == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // The "material" argument is passed to the shared checker as is.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent shareIntent;
        final int position = viewPager.getCurrentItem();
        if (position != -1) {
            // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
            // Group 2 is consumed with no action, and no item in that group is added here.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        checkStoragePermission();
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        shareIntent = createShareIntent(position);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    return true;
            }
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery23552_activity_title);

        // A saved "CaptionState" wins over captionsDefault, with true used if the key is missing;
        // onRestoreInstanceState reads the same key again.
        captionsShown = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault);

        imageLoader = ImageLoader.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Listens for every wallpaper change, but the receiver only reacts while wallpaperPending
        // is set.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // A 16 dp gap between pages converted to pixels; at a density of 2.0 this gives 32 px.
        viewPager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        // The adapter must be attached before setCurrentItem so the launch index is checked
        // against a real page count.
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);
        if (useIntentIndex) {
            Intent launchIntent = getIntent();
            Bundle extras = launchIntent.getExtras();
            // Missing extras or a missing key yield -1, which leaves the pager on its first page.
            int launchIndex = (extras != null ? extras.getInt("index_position", -1) : -1);
            if (launchIndex != -1) {
                viewPager.setCurrentItem(launchIndex, false);
            }
        }
        // The same ad placement is loaded again from onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Group ids here must stay in step with the switch in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            // The share item is added in code with the R.id.share id that onOptionsItemSelected
            // handles, and it is shown as an icon in the toolbar.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent shareIntent;
        switch (item.getItemId()) {
            case R.id.captions:
                // Flips caption visibility. The current page animates, other cached pages switch
                // at once, and pages created later read captionsShown in getItem.
                captionsShown ^= true;
                int currentPosition = viewPager.getCurrentItem();
                setFragmentCaptions(currentPosition, captionsShown, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    // Only pages whose weak reference is still live are updated; pages never
                    // created or already collected return null and are skipped.
                    PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.getCachedFragment(i);
                    if (i != currentPosition && fragment != null) {
                        fragment.setCaptionsVisible(captionsShown, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                // Unlike the context menu, there is no wallpaperEnabled check here;
                // onCreateOptionsMenu removes this item when wallpaper is disabled.
                checkStoragePermission();
                return true;
            case R.id.share:
                int selectedPosition = viewPager.getCurrentItem();
                shareIntent = createShareIntent(selectedPosition);
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores caption visibility before the superclass restores the pager and its
            // fragments.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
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
        if (outState != null) {
            // Stored under "CaptionState", which onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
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
     * instantiateItem returns the adapter's existing fragment for that position or creates one
     * through getItem, so this can build a page just to set its captions. Positions outside
     * 0..count-1 do nothing.
     */
    private void setFragmentCaptions(int position, boolean shown, boolean animate) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, position);
            if (fragment != null) {
                fragment.setCaptionsVisible(shown, animate);
            }
        }
    }

    /**
     * Streams the asset's bytes into the file through an 8 KB buffer. Both streams are closed in
     * finally, input before output. An IOException is printed and rethrown, including one from
     * close, where buffered output is flushed.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File file) throws IOException {
        final byte[] buffer = new byte[8192];
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            // createInputStream reads only this asset's region of the descriptor, not the whole
            // APK file.
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead;
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds a chooser around an image/jpeg ACTION_SEND whose stream Uri is the app's content
     * provider authority followed by the asset path. It returns null when sharing is disabled or
     * the position has no photo, and callers then start nothing.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        Intent sendIntent = null;
        if (shareEnabled) {
            if (shareEnabled) {
                sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                // Assets are shared through the provider Uri rather than copied, so no storage
                // permission is needed for sharing.
                if (photoPath != "") {
                    // The asset is shared through the app's content provider
                    Uri sharePhotoUri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + photoPath);
                    sendIntent.putExtra(Intent.EXTRA_STREAM, sharePhotoUri);
                } else {
                    sendIntent = null;
                }
            }
            shareIntent = sendIntent;
            if (shareIntent != null) {
                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Maps a position to the asset folder path plus the array entry. It returns "" for a position
     * out of range or an empty entry, and every caller treats "" as no photo.
     */
    private String getPhotoPath(int position) {
        final String[] photoArray = getResources().getStringArray(R.array.Gallery23552_photo_files);
        String path = "";
        if (position >= 0 && position < photoArray.length && !photoArray[position].equals("")) {
            path = "Gallery23552/gallery_272284_182190_23552/" + photoArray[position];
        }
        return path;
    }

    /**
     * On GINGERBREAD or later, or when WallpaperSupport.prefersChooser() is true, the photo
     * is copied to shared storage, given a MediaStore URI and offered to other apps through an
     * ACTION_ATTACH_DATA chooser. If no app handles that, it falls back to an alternative handler
     * or sets the asset directly. Otherwise the asset stream goes straight to WallpaperManager.
     */
    private void setAsWallpaper(int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
            final String photoPath;
            if (wallpaperEnabled) {
                photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    InputStream inputStream;
                    Intent setAsIntent;
                    Intent chooserIntent;
                    Uri destinationUri;
                    // Passes wallpaperEnabled, which is true here, so the copy is named
                    // "wallpaper" with the asset's extension.
                    Uri copiedFileUri = copyPhotoToStorage(position, wallpaperEnabled);
                    if (copiedFileUri == null) {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File photoFile = new File(copiedFileUri.getPath());
                    String path = photoFile.getAbsolutePath();
                    // Looks for an existing MediaStore row whose DATA column equals the copy's
                    // absolute path, because the chooser needs a content Uri.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        destinationUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (photoFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, path);
                        destinationUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // A null Uri here ends the method without a chooser or a message.
                        destinationUri = null;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (destinationUri != null) {
                        setAsIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        setAsIntent.setDataAndType(destinationUri, "image/*");
                        setAsIntent.putExtra("mimeType", "image/*");
                        // Grants lets the app picked in the chooser open the MediaStore Uri.
                        setAsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        chooserIntent = Intent.createChooser(setAsIntent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.showFallback(this);
                            } else {
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // Set before setStream so the wallpaper-changed
                                            // broadcast shows the success toast; it is cleared if
                                            // the write fails.
                                            wallpaperPending = true;
                                            inputStream = getResources().getAssets().open(photoPath);
                                            WallpaperManager wpManager = WallpaperManager.getInstance(this);
                                            try {
                                                wpManager.setStream(inputStream);
                                            } finally {
                                                // The asset stream is closed whether or not
                                                // setStream throws.
                                                inputStream.close();
                                            }
                                            getActivityTitleForAnalytics();

                                        } catch (IOException ioe) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Older devices write the asset stream to WallpaperManager directly, with no storage
            // copy or chooser.
            if (wallpaperEnabled) {
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    InputStream inputStream;
                    try {
                        wallpaperPending = true;
                        inputStream = getResources().getAssets().open(photoPath);
                        WallpaperManager wpManager = WallpaperManager.getInstance(this);
                        try {
                            wpManager.setStream(inputStream);
                        } finally {
                            inputStream.close();
                        }
                        getActivityTitleForAnalytics();

                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    /**
     * One PhotoViewerFragment per photo-files entry. Weak references keyed by position let the
     * activity reach live pages without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Entries are replaced or cleared but never removed, so the map has at most one entry per
         * position.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // After the superclass destroys the page, its reference is cleared so
            // getCachedFragment returns null for that position.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> cachedRef = fragments.get(position);
            if (cachedRef != null) {
                Fragment cachedFragment = cachedRef.get();
                if (cachedFragment != null) {
                    cachedRef.clear();
                }
            }
        }

        @Override
        public final int getCount() {
            Resources resources = getResources();
            // The count is read from the resource array on each call, so it always matches the
            // array getPhotoPath and getItem index.
            return resources.getStringArray(R.array.Gallery23552_photo_files).length;
        }

        public final Fragment getCachedFragment(int position) {
            Fragment fragment = null;
            WeakReference<Fragment> fragmentRef = fragments.get(position);
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }
            return fragment;
        }


        @Override
        public final Fragment getItem(int position) {
            String photoPath = "";
            Resources res = getResources();
            if (res != null) {
                // The titles and captions arrays are indexed by the same position, so each must be
                // at least as long as the photo-files array.
                String[] photoPaths = res.getStringArray(R.array.Gallery23552_photo_files);
                final String[] titles = res.getStringArray(R.array.Gallery23552_photo_titles);
                final String[] captions = res.getStringArray(R.array.Gallery23552_photo_captions);

                if (photoPaths != null && titles != null && captions != null) {
                    photoPath = "Gallery23552/gallery_272284_182190_23552/" + photoPaths[position];
                    // The new page starts with the current captionsShown value and the shared
                    // image loader.
                    return PhotoViewerFragment.newInstance(photoPath, titles[position], captions[position], captionsShown, imageLoader);
                }
            }
            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Gets fragment
            Object object = super.instantiateItem(container, position);

            if (object != null) {
                // The cast assumes every page this adapter creates is a PhotoViewerFragment.
                Fragment fragment = (PhotoViewerFragment) object;

                // Clears previous reference to same position
                WeakReference<Fragment> oldRef = fragments.get(position);
                if (oldRef != null) {
                    // The old reference is cleared before the new fragment is stored in its place.
                    oldRef.clear();
                }

                // Saves new reference with this position
                fragments.put(position, new WeakReference<>(fragment));
            }

            return object;
        }
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperPending flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Wallpaper changes made by other apps, or by the chooser path where the flag is never
            // set, show no toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
}
