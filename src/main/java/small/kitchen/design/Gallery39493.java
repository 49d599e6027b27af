/*
 * Shows the photos bundled as app assets as a grid of square thumbnails, or as a list when
 * layoutMode is 0, and opens a detail screen with the tapped position. A long press opens a
 * context menu whose item id carries the adapter position and whose group id picks the action,
 * either set as wallpaper or share. Setting a wallpaper first checks the external storage write
 * permission, keeping the position in pendingPosition across the permission callback. It then
 * either streams the asset straight to WallpaperManager, or exports it to the public Pictures
 * folder and offers it to other apps through a chooser. The wallpaperPending flag ties the
 * direct-set paths to a receiver registered in onCreate and unregistered in onDestroy, which shows
 * a success toast when the wallpaper changes.
 */
package small.kitchen.design;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Thumbnail grid view for gallery
 */
public class Gallery39493 extends AndromoActivity implements ItemClickListener {
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; it is
     * also copied into permissionRequestCode so the rationale dialog's listener can reuse it.
     */
    private final static int WALLPAPER_PERMISSION = 2;
    /**
     * Static so that the nested static ThumbnailHolder, which has no reference to the activity,
     * can read it when building the context menu.
     */
    private static boolean shareEnabled = true;
    /**
     * Computed once when the class loads, from the device capability check, and shared by every
     * instance and the nested holder.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    /**
     * One checker shared by all instances; isParentReachable delegates to it.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
    /**
     * -1 marks the theme as not yet resolved; onCreate fills it in from the launching intent only
     * while it is still -1.
     */
    int themeId = -1;

    /**
     * The adapter of the thumbnail grid
     */
    PhotoAdapter adapter;

    /**
     * View that displays the grid of images
     */
    protected RecyclerView recyclerView;

    /**
     * The LayoutManager to use for the RecyclerView
     */
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Local copy of permissionRequestCode (needed for callback)
     */
    int permissionRequestCode;

    /**
     * Index of the photo to be exported for use as wallpaper
     */
    private int pendingPosition;
    private int pendingIndex = -1;
    /**
     * Set to true just before a direct WallpaperManager.setStream call and reset on failure;
     * WallpaperReceiver shows its success toast only while this is true and then clears it, so
     * wallpaper changes that the direct-set paths here did not start produce no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Local copy of the WallpaperReceiver instance.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of each square thumbnail, computed in onCreate from the display size
     * and handed to the adapter.
     */
    private int itemSize = 0;
    /**
     * Number of grid columns, derived together with itemSize in onCreate.
     */
    private int spanCount = 0;
    private int layoutMode = 1; // 1=GridView, 0=List View
    public void onBackPressed() {
        super.onBackPressed();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    private Uri exportPhoto(final int position, final boolean forWallpaper) {
        Uri result = null;
        final String path = getPhotoPath(position);
        if (path != "") {
            final File target;
            final Uri uri = Uri.parse(path);
            if (uri != null) {
                String filename = uri.getLastPathSegment();
                // The extension keeps its leading dot, for example "photo_3.png" gives ".png".
                String extension = filename.substring(filename.lastIndexOf("."));
                // Wallpaper exports share one base name, so "photo_3.png" becomes "wallpaper.png",
                // or "wallpaper1.png" when that name is already taken.
                if (forWallpaper) {
                    if (filename == null || "".equals(filename)) {
                        filename = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    }
                } else {
                    if (filename == null || "".equals(filename)) {
                        filename = "image";
                        extension = ".jpg";
                    }
                }
                // Images are stored in an app folder inside Pictures/
                File targetPath;
                // Environment.getExternalStoragePublicDirectory exists from FROYO (API 8); older
                // builds assemble the same Pictures subfolder path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Small Kitchen Design");
                } else {
                    targetPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
                }
                // The mkdirs result is not checked; if the folder cannot be created, opening the
                // output file later throws IOException and the method returns null.
                if (!targetPath.exists()) {
                    targetPath.mkdirs();
                }
                String finalPath = targetPath.getAbsolutePath();
                if (finalPath != null) {
                    finalPath = uniqueFileUrl(finalPath, filename, extension);
                }
                if (finalPath != null) {
                    result = Uri.parse(finalPath);
                    if (result != null) {
                        target = new File(result.getPath());
                    } else {
                        target = null;
                    }
                } else {
                    target = null;
                }
                if (target != null) {
                    // Save image and initiate media scanner
                    try {
                        // AssetManager.openFd throws FileNotFoundException, an IOException, for
                        // assets stored compressed; that lands in the catch below and makes the
                        // method return null.
                        final AssetFileDescriptor fd = getResources().getAssets().openFd(path);
                        copyAsset(fd, target);
                        // The scan request lets the media store index the copy; setAsWallpaper
                        // queries the media store right afterwards and inserts a row itself when
                        // its query finds none.
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    } catch (final IOException ex) {
                        ex.printStackTrace();
                        return null;
                    }
                }
            }
        }
        return result;
    }
    /**
     * Static nested adapter, so it holds no implicit reference to the activity; it gets the click
     * listener and thumbnail size from its creator. Each item is one entry of the thumbnail
     * file-name array.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Forwards taps to the listener with the current adapter position, and builds the
         * long-press menu from the static wallpaper and share flags.
         */
        public final static class ThumbnailHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;
            public ThumbnailHolder(final View itemView, final int thumbSize, final ItemClickListener theClickListener) {
                super(itemView);
                clickListener = theClickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one action is enabled,
                // so with both off a long press shows nothing.
                if (wallpaperEnabled || (shareEnabled)) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Both dimensions are set to thumbSize, so each cell is square and spanCount
                    // cells fill the display width.
                    final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(layoutParams);
                }
            }
            @Override
            public void onClick(final View v) {
                if (clickListener != null) {
                    // getAdapterPosition can return RecyclerView.NO_POSITION while the holder is
                    // being rebound; the value is passed on as is.
                    final int itemPosition = this.getAdapterPosition();
                    clickListener.onItemClick(itemPosition);
                }
            }
            @Override
            public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id and the group id names the action (1
                // wallpaper, 3 share); onContextItemSelected decodes both.
                final int itemPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, itemPosition, Menu.NONE,
                            R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, itemPosition, Menu.NONE,
                            R.string.photo_context_menu_share);
                }
            }
        }
        /**
         * Thumbnail file names read once in the constructor; their count is the item count.
         */
        String[] photoFiles;
        Resources resources;
        private ImageLoader imageLoader = null;
        private final LayoutInflater inflater;
        private int thumbSize;
        /**
         * Resource ID for a String array; each element of the array contains the filename of
         * the corresponding entry in the index.
         */
        int photoArrayResId = R.array.Gallery39493_photo_index_files;
        public PhotoAdapter(final Context context, final int thumbSize, final ItemClickListener listener) {
            super();
            this.inflater = LayoutInflater.from(context);
            imageLoader = ImageLoader.getInstance(context);
            resources = context.getResources();
            // Read once; later changes to photoArrayResId have no effect on an existing adapter.
            photoFiles = resources.getStringArray(photoArrayResId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }
        @Override
        public int getItemCount() {
            return photoFiles.length;
        }
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final ImageView imageView;
            final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if (thumbnailHolder != null) {
                imageView = thumbnailHolder.thumbnail;
                if (imageView != null) {
                    // Thumbnails live in the same asset folder as the full-size photos but come
                    // from a separate name array, matched by index.
                    final String file = "Gallery39493/gallery_272284_182190_39493/" + photoFiles[position];
                    ImageLoadTask task = new ImageLoadTask(imageView, file);
                    // The tag records the file this view is waiting for; it is cleared only when a
                    // drawable is applied here, so a non-null tag marks a view whose image was not
                    // available at once.
                    imageView.setTag(file);
                    // A non-null result is applied immediately; on null nothing is set here and
                    // the task, built with this view and file, is left to handle the image.
                    final BitmapDrawable result = imageLoader.loadDrawable(file, task);
                    if (result != null) {
                        imageView.setImageDrawable(result);
                        imageView.setTag(null);
                    }
                }
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches item views itself.
            final View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, listener);
        }
        private ItemClickListener listener;

    }

    private static String uniqueFileUrl(String targetFolderName, String proposedFileName, String extension) {
        String newUrl = null;
        int sequence = 0;
        String fileName = proposedFileName + extension;
        File target = new File(targetFolderName, fileName);
        while (true) {
            if (target.exists()) {
                sequence += 1;
                fileName = proposedFileName + sequence + extension;
                target = new File(targetFolderName, fileName);
            } else {
                newUrl = "file://" + targetFolderName + File.separator + fileName;
                break;
            }
        }
        return newUrl;
    }
    /**
     * Copies the asset behind sourceFd into target in 8 KB chunks and closes both streams in the
     * finally block. Any IOException is printed and rethrown, so the caller decides what a failed
     * copy means; exportPhoto turns it into a null result.
     */
    private static void copyAsset(
            final AssetFileDescriptor sourceFd,
            final File target)
            throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
                final byte[] buf = new byte[8192];
                in = new BufferedInputStream(sourceFd.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(target));
                int len;
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
        } catch (final IOException ioE) {
            ioE.printStackTrace();
            throw ioE;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (final IOException ioE) {
                ioE.printStackTrace();
                throw ioE;
            }
        }
    }

    /**
     * Opens the detail screen, looked up by class name, with the tapped position as
     * "index_position". FLAG_ACTIVITY_CLEAR_TOP brings back an existing instance of that screen
     * from the back stack instead of stacking another one. If the class cannot be found, the tap
     * does nothing.
     */
    @Override
    public final void onItemClick(final int position) {
        try {
            Class detailClass = Class.forName("small.kitchen.design.Gallery39493_Content");
            Intent intent = new Intent(this, detailClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            Navigator.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // Detail activity not available
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery39493_activity_title);
    }

     @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to analytics for every photo index screen.
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    public boolean onContextItemSelected(final MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu. getAdapterPosition
        // returns NO_POSITION for a holder no longer bound, and such items are left to the
        // superclass.
        final int pos = item.getItemId();
        // Detect context & call appropriate action
        if (pos == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        // Group ids come from ThumbnailHolder.onCreateContextMenu: 1 is wallpaper, 3 is share, 2
        // does nothing and is still consumed, and any other group goes to the superclass.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The request code and position are stored first because the permission result
                    // arrives later, through a callback that gets only the request code.
                    permissionRequestCode = WALLPAPER_PERMISSION;
                    pendingPosition = pos;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        // When the system says a rationale should be shown, a dialog explains it
                        // and its OK button issues the request through DialogButtonListener;
                        // Cancel drops the action.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            final String rationale = getString(R.string.file_save_permission_request);
                            final DialogButtonListener buttonListener = new Gallery39493.DialogButtonListener();
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(rationale)
                                    .setPositiveButton(android.R.string.ok, buttonListener)
                                    .setNegativeButton(android.R.string.cancel, buttonListener)
                                    .create()
                                    .show();
                        } else {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    WALLPAPER_PERMISSION);
                        }
                        // The menu event is consumed here; the wallpaper is set later, from
                        // onRequestPermissionsResult, if permission is granted.
                        return true;
                    }
                    // Permission is already held, so the wallpaper is set right away.
                    setAsWallpaper(pendingPosition);
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent share = null;
                    if (shareEnabled) {
                        share = new Intent(Intent.ACTION_SEND);
                        // The MIME type is image/jpeg whatever the file's extension.
                        share.setType("image/jpeg");
                        String path = getPhotoPath(pos);
                        if (path != "") {
                            // Get local uri
                            share.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + path));
                            share = Intent.createChooser(share, getString(R.string.share_using));
                        } else {
                            share = null;
                        }
                    }
                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Returns the asset-relative path of the full-size photo at index, or "" when that entry of
     * the photo file array is blank. index must be within the array, or the lookup throws.
     */
    private String getPhotoPath(final int index) {
        final String[] photoPaths = getResources().getStringArray(R.array.Gallery39493_photo_files);
        String path;
        if (!photoPaths[index].equals("")) {
            path = "Gallery39493/gallery_272284_182190_39493/" + photoPaths[index];
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Sets the photo at index as the wallpaper. Before GINGERBREAD, and when WallpaperSupport does
     * not prefer a chooser, the asset is streamed straight to WallpaperManager. Otherwise it is
     * exported, given a media store content Uri and offered through an ACTION_ATTACH_DATA chooser.
     * If no app handles that, a WallpaperSupport fallback or the direct stream is used.
     */
    private void setAsWallpaper(final int index) {
        if (wallpaperEnabled) {
            String path;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
                path = getPhotoPath(index);
                if (path != "") {
                    try {
                        // Set before setStream so that the WALLPAPER_CHANGED broadcast this
                        // triggers is reported by WallpaperReceiver as a success.
                        wallpaperPending = true;
                        final InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (final IOException ioE) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    path = getPhotoPath(index);
                    if (path != "") {
                        // wallpaperEnabled is true inside this branch, so the export uses the
                        // "wallpaper" base name.
                        Uri photoUri = exportPhoto(index, wallpaperEnabled);
                        if (photoUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        File photoFile = new File(photoUri.getPath());
                        String photoPathName = photoFile.getAbsolutePath();
                        final ContentResolver resolver = getContentResolver();
                        // Looks for an existing media store row whose DATA column equals the
                        // exported file's absolute path.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{photoPathName}, null);

                        Uri contentUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (photoFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoPathName);
                            contentUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (contentUri != null) {
                            final Intent attach = new Intent(Intent.ACTION_ATTACH_DATA);
                            attach.setDataAndType(contentUri, "image/*");
                            attach.putExtra("mimeType", "image/*");
                            // The grant flags let the app chosen to handle the image open the
                            // content Uri.
                            attach.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent attachChooser = Intent.createChooser(attach,
                                    getString(R.string.set_as_chooser_title));
                            attachChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(attachChooser);
                            } catch (final ActivityNotFoundException ex) {
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                wallpaperPending = true;
                                                final InputStream stream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (final IOException ioE) {
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (final NullPointerException nullPtr) {
                                        // Ignored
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
     * Shows the success toast only for wallpaper changes started by the direct-set paths here,
     * which are the only places that set wallpaperPending; the chooser path leaves the flag unset,
     * so no toast follows it.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        final IntentFilter wallpaperChangedFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperChangedFilter);
        // Check that themeId has been set
        if (themeId == -1) {
            themeId = ActivityIntents.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery39493_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // Layout sizing runs only when the recycler view exists.
            final Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Start from a third of the smaller display dimension
            itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Determine # of items per row, rounded up, then fit the items to the display width
            spanCount = display.getWidth() / itemSize;
            // Round the column count up when the width is not an exact multiple. Example,
            // 1000x1600: itemSize = min(333, 533) = 333, 1000 / 333 = 3, and 3 < 3.003, so
            // spanCount becomes 4 and itemSize becomes 1000 / 4 = 250. For 1080x1920: itemSize
            // 360, 3 columns, no rounding, and it stays 360.
            if (spanCount < ((double)display.getWidth() / itemSize)) {
                spanCount++;
            }
            itemSize = display.getWidth() / spanCount;
            // The recycler's own size does not depend on adapter contents, which lets RecyclerView
            // skip a relayout of itself on item changes.
            recyclerView.setHasFixedSize(true);
            // Use either GridLayoutManager or LinearLayoutManager depending upon layoutMode
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity is passed as the ItemClickListener, so taps reach onItemClick.
            adapter = new PhotoAdapter(this, itemSize, this);
            if (layoutMode == 1) {
                // Only need spacing if grid layout
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // The ad is loaded into contentAdLayout here and again in onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

     @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    /**
     * Callback connected to the event of user making permission decision.
     * This method gets called AFTER requestPermissions is called from onContextItemSelected
     * or from the rationale dialog.
     *
     * @param requestCode  The passed-in request code from the requestPermissions method
     * @param permissions  The name of the permission
     * @param grantResults If permission is granted, the first entry in the grantResults array is set to PERMISSION_GRANTED
     */
    @Override
    public void onRequestPermissionsResult(
            final int requestCode, final String permissions[], final int[] grantResults) {
        // Only WALLPAPER_PERMISSION results are handled here; the stored pendingPosition tells
        // setAsWallpaper which photo the request was for.
        if ((requestCode == WALLPAPER_PERMISSION)) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission was granted, do the task needed for wallpaper
                setAsWallpaper(pendingPosition);
            }
        } else {
            // Other request codes are left to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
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
        // The layout for this screen; onCreate looks up R.id.recycler and R.id.contentAdLayout
        // among the activity's views and skips the grid setup when the recycler is missing.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Handles the rationale dialog: OK requests the permission with the stored
     * permissionRequestCode, so the answer comes back through onRequestPermissionsResult, and
     * Cancel does nothing, leaving the wallpaper unset.
     */
    private final class DialogButtonListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Gallery39493.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                    break;
            }
        }
    }
}
