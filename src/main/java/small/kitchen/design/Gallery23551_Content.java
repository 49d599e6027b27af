/*
 * Shows a fixed set of bundled asset photos in a swipeable pager, one fragment per page, built
 * from three parallel string arrays of file names, titles and captions. The options and context
 * menus toggle captions, share the current photo through a chooser, or set it as wallpaper after a
 * storage-permission check. Setting wallpaper either writes the asset straight to the wallpaper,
 * or copies it into public Pictures storage and offers an attach-data chooser, with the direct
 * write as a fallback. The caption flag is saved under "CaptionState" and pushed to live pages
 * through the adapter's weak-reference map, while wallpaperSetPending links a direct write to the
 * wallpaper-changed receiver registered in onCreate and removed in onDestroy.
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
 * Listens to its own pager so that caption visibility is reapplied to pages as they scroll into
 * view or are selected.
 */
public class Gallery23551_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by all instances; isParentReachable asks it whether the parent screen can be reached.
     */
    private static AndromoActivity.ParentReachabilityChecker navHelper = new AndromoActivity.ParentReachabilityChecker();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    /**
     * Set to 2 by checkStoragePermission before the rationale dialog's listener reads it, so that
     * listener's request matches the code onRequestPermissionsResult handles.
     */
    private int permissionRequestCode;
    int lastIndex = -1;
    private boolean useIntentIndex = true;
    /**
     * Decides once per instance whether the wallpaper menu items exist and whether setAsWallpaper
     * does anything at all.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean defaultCaptions = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * True only between a direct wallpaper write and the next wallpaper-changed broadcast, so the
     * success toast appears only for writes made here.
     */
    private boolean wallpaperSetPending = false;
    private boolean captionsVisible = this.defaultCaptions;
    /**
     * Created in onCreate and handed to every page fragment that getItem builds.
     */
    private ImageLoader imageLoader = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int index;
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery23551_activity_title);
        // A saved bundle carries the caption choice across recreation; without one the default
        // applies.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsVisible = this.defaultCaptions;
        }
        this.imageLoader = ImageLoader.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the receiver only acts while
        // wallpaperSetPending is true.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.pager = (PhotoViewPager) findViewById(R.id.pager);
        // The margin is 16dp in pixels. For example, at density 2.0 it is 32px.
        this.pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        // The extra "index_position" picks the starting page; a missing extra gives -1, which
        // leaves the pager on page 0. Passing false jumps there without a scroll animation.
        if (this.useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            } else {
                index = -1;
            }
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

    /**
     * Page fragments are built on demand from the photo arrays, and a weak reference to each live
     * fragment is kept by position so the activity can update captions without keeping destroyed
     * pages in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position or builds one
            // through getItem. refreshPhotoFragment also calls this method, so both paths keep the
            // map current.
            Object createdFragment = super.instantiateItem(container, position);
            if (createdFragment != null) {
                PhotoViewerFragment photoFragment = (PhotoViewerFragment) createdFragment;
                WeakReference<Fragment> existingRef = this.fragments.get(position);
                // Any older reference for this position is cleared before being replaced by the
                // current fragment.
                if (existingRef != null) {
                    existingRef.clear();
                }
                this.fragments.put(position, new WeakReference<>(photoFragment));
            }
            return createdFragment;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The key stays in the map, so a later lookup finds a reference whose get() returns
            // null rather than no entry.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = this.fragments.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        /**
         * The same position indexes all three arrays, and getCount uses the file array's length,
         * so titles and captions must have at least as many entries. For position 2 the asset path
         * is the folder prefix plus filenames[2].
         */
        @Override
        public final Fragment getItem(int position) {
            Resources res = Gallery23551_Content.this.getResources();
            if (res == null) {
                return null;
            }
            String[] filenames = res.getStringArray(R.array.Gallery23551_photo_files);
            String[] titles = res.getStringArray(R.array.Gallery23551_photo_titles);
            String[] captions = res.getStringArray(R.array.Gallery23551_photo_captions);
            if (filenames == null || titles == null || captions == null) {
                return null;
            }
            // The current caption flag is passed in at creation, so pages built after a toggle
            // already match it.
            return PhotoViewerFragment.newInstance("Gallery23551/gallery_272284_182190_23551/" + filenames[position], titles[position], captions[position], Gallery23551_Content.this.captionsVisible, Gallery23551_Content.this.imageLoader);
        }

        @Override
        public final int getCount() {
            // Read from resources on every call rather than cached.
            return Gallery23551_Content.this.getResources().getStringArray(R.array.Gallery23551_photo_files).length;
        }
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart; for example UnpinnedNoImage
     * becomes PinnedNoImage, and any other style is returned unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int parentResId = super.getDetailOverridesResId();
        if (parentResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (parentResId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return parentResId;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23551_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inflates the shared photo menu, then drops the captions and wallpaper items when those
     * features are off. The share item is added in code so it always shows as an action with its
     * own icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.defaultCaptions) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled && (shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share)) != null) {
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Does nothing when wallpaper is disabled. Otherwise one of two paths runs: a direct stream
     * write to the wallpaper, or a copy to public storage followed by a system chooser.
     */
    private void setAsWallpaper(int index) {
        InputStream inputStream;
        if (this.wallpaperEnabled) {
            // Old devices: write the asset straight to the wallpaper
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                // getPhotoPath returns its empty literal for an out-of-range index or a blank
                // entry, and the method stops there.
                String assetPath = getPhotoPath(index);
                if (assetPath == "") {
                    return;
                }
                try {
                    // Set before the write so the broadcast that follows a successful setStream
                    // shows the success toast; an IOException resets it and shows the failure
                    // toast instead.
                    this.wallpaperSetPending = true;
                    inputStream = getResources().getAssets().open(assetPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    this.wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            } else if (this.wallpaperEnabled) {
                String assetPath = getPhotoPath(index);
                if (assetPath == "") {
                    return;
                }
                // Copies the asset into public Pictures storage and returns a file URI, or null
                // when the copy fails.
                Uri uri = saveToGallery(index, this.wallpaperEnabled);
                if (uri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }
                File imageFile = new File(uri.getPath());
                String filePath = imageFile.getAbsolutePath();
                // Looks up the media row whose file path matches the copy. When it is found, a
                // content URI is built from its id; for example id 42 gives the external images
                // URI followed by "/42".
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=? ", new String[]{filePath}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                } else if (!imageFile.exists()) {
                    uri = null;
                } else {
                    // With no row but an existing file, a new media row is inserted for that path
                    // and its returned URI is used.
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, filePath);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // Closed after all three branches, because the cursor is still open whichever
                // branch ran.
                if (cursor != null) {
                    cursor.close();
                }
                if (uri != null) {
                    // ACTION_ATTACH_DATA with an image type lets the user pick any app that
                    // accepts an image, such as a wallpaper setter, and the flags grant that app
                    // access to the URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException e2) {
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.showFallback(this);
                            return;
                        }
                        try {
                            if (assetPath == "") {
                                return;
                            }
                            this.wallpaperSetPending = true;
                            inputStream = getResources().getAssets().open(assetPath);
                            try {
                                WallpaperManager.getInstance(this).setStream(inputStream);
                            } finally {
                                inputStream.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e3) {
                            this.wallpaperSetPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch (NullPointerException e4) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies the asset into the public Pictures/Small Kitchen Design folder and asks the media
     * scanner to index the copy. For a wallpaper the base name becomes "wallpaper" and the asset's
     * extension is kept. For example, asset kitchen3.png becomes wallpaper.png, or wallpaper1.png
     * if that name is taken. If the copy throws, null is returned.
     */
    private Uri saveToGallery(int photoIndex, boolean isWallpaper) {
        String photoPath = getPhotoPath(photoIndex);
        Uri photoUri;
        // Returns null when getPhotoPath gave its empty result, so no folder is created and
        // nothing is copied.
        if (photoPath == "" || (photoUri = Uri.parse(photoPath)) == null) {
            return null;
        }
        // For an asset path ending in kitchen3.png, the last segment is kitchen3.png and the
        // extension, taken from the last dot, is ".png" with the dot included.
        String fileName = photoUri.getLastPathSegment();
        String fileExtension = fileName.substring(fileName.lastIndexOf("."));
        if (isWallpaper) {
            if (fileName != null && !"".equals(fileName)) {
                fileExtension = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            } else {
                fileName = "wallpaper";
                fileExtension = ".jpg";
            }
        } else if (fileName == null || "".equals(fileName)) {
            fileName = "image";
            fileExtension = ".jpg";
        }
        // From API 8 the system's public Pictures directory is used; older builds build the same
        // folder by hand from the external storage root.
        File saveLocation = Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Design") : new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
        if (!saveLocation.exists()) {
            saveLocation.mkdirs();
        }
        String savePath = saveLocation.getAbsolutePath();
        String saveFilePath = savePath != null ? uniqueFilePath(savePath, fileName, fileExtension) : null;
        Uri finalUri = saveFilePath != null ? Uri.parse(saveFilePath) : null;
        File imageFile = finalUri != null ? new File(finalUri.getPath()) : null;
        if (imageFile != null) {
            try {
                // The media scanner is notified only after the copy finishes, so it indexes a
                // complete file.
                copyAsset(getResources().getAssets().openFd(photoPath), imageFile);
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, finalUri));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return finalUri;
    }

    private static String uniqueFilePath(String dirPath, String baseName, String extension) {
        int i = 0;
        String fileName = baseName + extension;
        File file = new File(dirPath, fileName);
        while (file.exists()) {
            i++;
            fileName = baseName + i + extension;
            file = new File(dirPath, fileName);
        }
        return "file://" + dirPath + File.separator + fileName;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 2 is the one checkStoragePermission uses. An empty grantResults array means
        // the request was cancelled.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.pager.getCurrentItem());
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Groups 1 to 3 report the event as handled even when the feature is off or no share
        // intent can be built. Only other groups reach the superclass.
        int currentPhotoIndex = this.pager.getCurrentItem();
        if (currentPhotoIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        checkStoragePermission();
                        break;
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent shareIntent = createShareIntent(currentPhotoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            break;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Handles three cases. If the permission is already granted, the wallpaper is set at once. If
     * a rationale is due, a dialog appears whose OK button starts the request. Otherwise the
     * request goes out directly. In both request cases the result comes back with code 2 to
     * onRequestPermissionsResult, which sets the wallpaper for the page that is current then.
     */
    private void checkStoragePermission() {
        this.permissionRequestCode = 2;
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(this.pager.getCurrentItem());
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            String msg = getString(R.string.file_save_permission_request);
            DialogInterface.OnClickListener requestListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // The same listener handles the other button, which only dismisses the dialog.
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        ActivityCompat.requestPermissions(Gallery23551_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery23551_Content.this.permissionRequestCode);
                    }
                }
            };
            new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, requestListener).setNegativeButton(android.R.string.cancel, requestListener).create().show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Both streams are closed in finally,
     * and any IOException is logged and rethrown so saveToGallery can return null.
     */
    private static void copyAsset(AssetFileDescriptor sourceAssetDescriptor, File destinationFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(sourceAssetDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                outputStream.write(buffer, 0, length);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int currentPhotoIndex = this.pager.getCurrentItem();
        switch (item.getItemId()) {
            case R.id.captions:
                // The toggled flag is applied with animation to the current page, then without
                // animation to every other live fragment. Positions with no entry, or whose
                // fragment is gone, are skipped, and getItem gives them the new flag when they are
                // rebuilt.
                this.captionsVisible = !this.captionsVisible;
                refreshPhotoFragment(currentPhotoIndex, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragments.get(i);
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment) (fragmentRef != null ? fragmentRef.get() : null);
                    if (i != currentPhotoIndex && photoFragment != null) {
                        photoFragment.setCaptionsVisible(this.captionsVisible, false);
                    }
                }
                return true;
            default:
                switch (item.getItemId()) {
                    case R.id.set_as_wallpaper:
                        checkStoragePermission();
                        return true;
                    case R.id.share:
                        // Sharing does nothing visible when createShareIntent returns null, yet
                        // the item is still reported as handled.
                        int photoIndex = this.pager.getCurrentItem();
                        Intent shareIntent = createShareIntent(photoIndex);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                        return true;
                    default:
                        return super.onOptionsItemSelected(item);
                }
        }
    }

    /**
     * Builds an ACTION_SEND intent for a JPEG whose stream is a content URI on the app's asset
     * provider, with the asset path appended. It is wrapped in a chooser, and null is returned
     * when sharing is off or the index has no photo.
     */
    private Intent createShareIntent(int photoIndex) {
        Intent shareIntent = null;
        if (this.shareEnabled && this.shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            String photoPath = getPhotoPath(photoIndex);
            if (photoPath != "") {
                Uri uri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + photoPath);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            return Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return null;
    }

    /**
     * Returns the folder prefix plus the file name for a valid, non-blank entry, and the empty
     * literal otherwise. For example, both -1 and an index equal to the array length give "".
     */
    private String getPhotoPath(int photoIndex) {
        String[] photos = getResources().getStringArray(R.array.Gallery23551_photo_files);
        if (photoIndex >= 0 && photoIndex < photos.length && !photos[photoIndex].equals("")) {
            return "Gallery23551/gallery_272284_182190_23551/" + photos[photoIndex];
        }
        return "";
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key that onSaveInstanceState writes and onCreate reads, defaulting to
        // captions shown.
        if (savedInstanceState != null) {
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate; a receiver left registered after the
        // activity is destroyed would leak.
        unregisterReceiver(this.wallpaperReceiver);
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // A wallpaper change made by another app leaves the flag false, so no toast is shown
            // for it.
            if (Gallery23551_Content.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery23551_Content.this.wallpaperSetPending = false;
            }
        }
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a drag the page at position and the one after it can both be visible, so both are
        // refreshed. refreshPhotoFragment ignores position + 1 when it is past the last page.
        refreshPhotoFragment(position, this.captionsVisible, false);
        refreshPhotoFragment(position + 1, this.captionsVisible, false);
    }

    /**
     * Fetches the page through the adapter's instantiateItem, which returns the fragment already
     * held or creates one, and does nothing for an index outside 0 to getCount() - 1.
     */
    private void refreshPhotoFragment(int pageIndex, boolean captionsVisible, boolean animate) {
        if (pageIndex >= 0 && pageIndex < this.pagerAdapter.getCount()) {
            PhotoViewerFragment photoFragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.pager, pageIndex);
            if (photoFragment != null) {
                photoFragment.setCaptionsVisible(captionsVisible, animate);
            }
        }
    }

    @Override
    public final void onPageSelected(int position) {
        this.pager.pendingState = null;
        refreshPhotoFragment(position, this.captionsVisible, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the content ad into the same layout used in onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }
}
