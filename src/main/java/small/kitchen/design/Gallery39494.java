/*
 * Shows a grid of photo thumbnails and lets the user open a photo, set it as wallpaper or share
 * it. PhotoAdapter maps each position to a file name, and its ThumbnailViewHolder sends taps to
 * onItemClick and builds long-press menus whose item id is the position and whose group id is the
 * action. The wallpaper action checks the storage permission, keeping the position in
 * pendingPosition until onRequestPermissionsResult. It then copies the asset to public Pictures
 * and hands it to a chooser or WallpaperManager. A receiver, registered in onCreate and
 * unregistered in onDestroy, shows a success toast while wallpaperPending is set.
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
 * The activity is its own ItemClickListener, so every holder's tap arrives in onItemClick with the
 * tapped adapter position.
 */
public class Gallery39494 extends AndromoActivity implements ItemClickListener {

    /**
     * ThumbnailViewHolder reads these flags when it is built, to decide whether to register a
     * context menu and which entries to add; being static, they apply to every instance.
     */
    private static boolean shareEnabled = true;
    /**
     * This is evaluated once, when the class loads. When it is false, neither the wallpaper menu
     * entry nor setPhotoAsWallpaper does anything.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    /**
     * This one static checker is shared by all instances; isParentReachable delegates to it.
     */
    private static ParentReachabilityChecker navigationHelper = new ParentReachabilityChecker();

    int themeId = -1;

    /**
     * The wallpaper menu action stores the position here so it outlives an asynchronous permission
     * request and can be used again in onRequestPermissionsResult.
     */
    private int pendingPosition;
    private int pendingIndex = -1;
    /**
     * This is set just before a direct WallpaperManager write and cleared on IOException.
     * WallpaperChangeReceiver shows its toast only while it is true and then clears it, so
     * wallpaper changes not started here stay silent.
     */
    private boolean wallpaperPending = false;
    /**
     * This is the request code used by the rationale dialog's permission request; it is set to 2
     * to match the code onRequestPermissionsResult checks.
     */
    int permissionRequestCode;

    /**
     * It is an inner, per-activity instance because it reads and clears this activity's
     * wallpaperPending.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * There is one square thumbnail for each entry of the index-files string array. The activity
     * uses the same position to index the photo-files array in photoAssetPath, so that array must
     * be at least as long as this one and list the photos in the same order.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        private ImageLoader imageCache = null;
        Resources resources;
        int photoArrayResId = R.array.Gallery39494_photo_index_files;
        String[] photoFiles;
        private int itemSize;
        private ItemClickListener clickListener;

        /**
         * The file list is read once, here, and getItemCount reports its length. size is the
         * square edge in pixels computed in onCreate, and clickListener is handed to every holder.
         */
        public PhotoAdapter(final Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageLoader.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoArrayResId);
            this.itemSize = size;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            ThumbnailViewHolder holder = (ThumbnailViewHolder) viewHolder;
            if (holder != null && holder.thumbnail != null) {
                String path = "Gallery39494/gallery_272284_182190_39494/" + photoFiles[position];
                final ImageLoadTask task = new ImageLoadTask(holder.thumbnail, path);
                holder.thumbnail.setTag(path);
                BitmapDrawable drawable = imageCache.loadDrawable(path, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The view is inflated against the parent without being attached, as RecyclerView
            // requires; every holder gets the same size and listener.
            final View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.index_grid_entry, viewGroup, false);
            return new ThumbnailViewHolder(view, itemSize, clickListener);
        }

        public final static class ThumbnailViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            /**
             * The context-menu listener is registered only when wallpaper or share is enabled, so
             * with both off a long press shows no menu. The thumbnail's layout params are replaced
             * with LinearLayout params of size by size pixels.
             */
            public ThumbnailViewHolder(final View view, int size, ItemClickListener clickListener) {

                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v,
                    ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

    }

    /**
     * This handles ACTION_WALLPAPER_CHANGED broadcasts; it toasts only for a change this activity
     * started and then resets the flag so later broadcasts are ignored.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Copies the full-size asset into the public Pictures/Small Kitchen Design folder. A wallpaper
     * copy is renamed "wallpaper" and keeps the original extension. Null is returned if the copy
     * threw.
     */
    private Uri copyPhotoToPictures(int position, boolean toWallpaper) {
        File dir;
        String path = photoAssetPath(position);
        // An empty path means the photo-files entry for this position is blank; nothing is copied
        // and null is returned.
        if (path != "") {
            Uri sourceUri = Uri.parse(path);
            if (sourceUri != null) {
                // For an asset path ending in "photo.png", destFileName is "photo.png" and
                // extension is ".png", so a wallpaper copy becomes "wallpaper.png".
                String destFileName = sourceUri.getLastPathSegment();
                String extension = destFileName.substring(destFileName.lastIndexOf("."));
                if (toWallpaper) {
                    if (destFileName != null && !"".equals(destFileName)) {
                        extension = destFileName.substring(destFileName.lastIndexOf("."));
                        destFileName = "wallpaper";
                    } else {
                        extension = ".jpg";
                        destFileName = "wallpaper";
                    }
                } else {
                    if (destFileName != null && !"".equals(destFileName)) {
                        extension = destFileName.substring(destFileName.lastIndexOf("."));
                    } else {
                        destFileName = "image";
                        extension = ".jpg";
                    }
                }

                // From API 8 the public Pictures directory comes from
                // getExternalStoragePublicDirectory; older releases build the same Pictures
                // subfolder under the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Small Kitchen Design");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator
                            + "Pictures" + File.separator + "Small Kitchen Design");
                }
                // If the folder cannot be created, opening the output file throws IOException,
                // which leads to the null return below.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                String dirPath = dir.getAbsolutePath();
                if (dirPath != null) {
                    dirPath = buildUniqueFileUri(dirPath, destFileName, extension);
                }
                File destFile = null;
                Uri destUri = null;
                if (dirPath != null) {
                    destUri = Uri.parse(dirPath);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }

                if (destFile != null) {
                    try {
                        // openFd and the copy throw IOException on failure, including for assets
                        // that cannot be opened as a file descriptor; the catch turns that into a
                        // null result.
                        copyAssetToFile(getResources().getAssets().openFd(path), destFile);

                        // The broadcast asks the media scanner to index the new file, so that
                        // setPhotoAsWallpaper can find it in MediaStore afterwards.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        sendBroadcast(intent);
                        return destUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                } else {
                    return destUri;
                }
            }
        }
        return null;
    }

    private static String buildUniqueFileUri(String pathBase, String fileBase, String extension) {
        int unique = 0;
        String fileName = fileBase + extension;
        File file = new File(pathBase, fileName);
        while (file.exists()) {
            unique++;
            fileName = fileBase + unique + extension;
            file = new File(pathBase, fileName);
        }
        return "file://" + pathBase + File.separator + fileName;
    }

    /**
     * Bytes are streamed from the descriptor to dest in 8 KB chunks, overwriting any existing
     * file. Both streams are closed in finally, input first. An IOException from reading, writing
     * or closing is printed and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor source, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            in = new BufferedInputStream(source.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dest));
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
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
     * Maps a position to the asset path of its full-size photo, or to the empty string when that
     * entry of the photo-files array is blank; every caller checks for that empty result before
     * using it.
     */
    private String photoAssetPath(int position) {

        String path = "";

        String[] filesArray = getResources().getStringArray(R.array.Gallery39494_photo_files);
        if (!filesArray[position].equals("")) {
            path = "Gallery39494/gallery_272284_182190_39494/" + filesArray[position];
        }
        return path;
    }

    /**
     * There are two routes. On API 9 and later, or when WallpaperSupport prefers a chooser, the
     * photo is copied to Pictures, given a MediaStore content URI and offered through an
     * ACTION_ATTACH_DATA chooser. Otherwise the asset stream is written straight to
     * WallpaperManager. The copy needs the storage permission, which onContextItemSelected checks
     * first.
     */
    private void setPhotoAsWallpaper(int position) {

        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport
                    .prefersChooser()) {

                if (wallpaperEnabled) {
                    String path = photoAssetPath(position);
                    if (path != "") {
                        // Inside this branch wallpaperEnabled is true, so the copy is always
                        // written under the "wallpaper" name.
                        Uri wallpaperUri = copyPhotoToPictures(position, wallpaperEnabled);
                        if (wallpaperUri == null) {
                            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                    Toast.LENGTH_LONG).show();
                            return;
                        }
                        File file = new File(wallpaperUri.getPath());
                        String filePath = file.getAbsolutePath();

                        ContentResolver resolver = getContentResolver();
                        // The scan broadcast is asynchronous, so the row may not exist yet. A
                        // scanned file is found by its DATA path; otherwise, if the file is on
                        // disk, a row is inserted for it directly.
                        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[] {
                                    MediaStore.Images.ImageColumns._ID
                                }, MediaStore.Images.ImageColumns.DATA + "=? ",
                                new String[] {
                                    filePath
                                }, null);
                        Uri imageUri = null;
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.ImageColumns.DATA, filePath);
                            imageUri = resolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        // If neither the lookup nor the insert yields a URI, the method ends
                        // without starting anything or showing a toast.
                        if (imageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // These flags grant the receiving app access to the content URI for
                            // this request.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooserIntent = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException anfe) {
                                // This is reached when no app handles ATTACH_DATA.
                                // WallpaperSupport's fallback is shown if it has one; otherwise
                                // the asset is written to WallpaperManager directly, as in the
                                // older-release branch.
                                if (WallpaperSupport
                                        .hasFallback()) {
                                    WallpaperSupport
                                            .showFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                // The flag is set before setStream so that the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // finds it true and shows the success toast.
                                                wallpaperPending = true;
                                                InputStream stream = getResources().getAssets().open(path);
                                                WallpaperManager wm = WallpaperManager.getInstance(this);
                                                try {
                                                    wm.setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioe) {
                                                wallpaperPending = false;
                                                Toast.makeText(this,
                                                        R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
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
                // On this route nothing is copied to storage; the asset stream goes straight to
                // WallpaperManager.
                String path = photoAssetPath(position);
                if (path != "") {
                    try {
                        // As above, the flag is raised before the write so the change broadcast
                        // triggers the success toast.
                        wallpaperPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        try {
                            wm.setStream(stream);
                        } finally {
                            stream.close();
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException ioe) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position) {
        try {
            final Class<?> activityClass = Class
                    .forName("small.kitchen.design.Gallery39494_Content");
            final Intent photoIntent = new Intent(this, activityClass);
            photoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            photoIntent.putExtra("index_position", position);
            Navigator.launch(this, photoIntent);
        } catch (ClassNotFoundException cne) {
            // don't show a photo
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // This is the same title string that onCreate puts in the toolbar.
        return getString(R.string.Gallery39494_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The class names are read from the activity_000_classes string array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // This passes this activity and the fixed key "material" to the shared static checker.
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
        int itemId = item.getItemId();
        // An item id of NO_POSITION is set when the holder had no adapter position as the menu
        // was built. Such items fall through to super.
        if (itemId != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The position is stored because, when permission has to be requested, the
                        // wallpaper is set later from onRequestPermissionsResult rather than here.
                        permissionRequestCode = 2;
                        pendingPosition = itemId;
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial the user first sees an explanation dialog,
                            // and the request is made only on OK; Cancel leaves the wallpaper
                            // unchanged.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                                final String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(
                                                        Gallery39494.this,
                                                        new String[] {
                                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                                        },
                                                        permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // No button clicked
                                                break;
                                        }
                                    }
                                };
                                android.support.v7.app.AlertDialog.Builder alert = new android.support.v7.app.AlertDialog.Builder(this);
                                alert.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                            } else {
                                // Request code 2 matches the check in onRequestPermissionsResult,
                                // which then resumes with pendingPosition.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {
                                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        },
                                        2);
                            }
                        } else {
                            setPhotoAsWallpaper(pendingPosition);
                        }
                    }
                    return true;
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (shareEnabled) {
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String path = photoAssetPath(itemId);
                            if (path != "") {
                                Uri photoUri = Uri
                                        .parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/"
                                                + path);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
                                shareIntent = Intent.createChooser(shareIntent,
                                        getString(R.string.share_using));
                            } else {
                                // A blank photo entry yields no intent, but the item is still
                                // reported as handled.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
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

        // Register for wallpaper changed broadcast.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // -1 marks a theme id not yet read from the launching intent.
        if (themeId == -1) {
            themeId = ActivityIntents.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery39494_activity_title);

        // The grid setup below depends on R.id.recycler; if it is absent the grid is skipped, but
        // the ad still loads.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            int minDimension;
            int displayWidth;
            int columns;
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Size thumbnails so that whole columns fill the display width.
            minDimension = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columns = display.getWidth() / minDimension;
            displayWidth = display.getWidth();
            columnCount = columns;
            // For a 1000x1500 display, minDimension is min(333, 500) = 333 and columns is 1000/333
            // = 3. Since 3 < 3.003, a fourth column is added, so itemSize is 1000/4 = 250. On
            // 1080x1920, 1080/360 is exactly 3, so there are three columns of 360.
            if (columns < (double) displayWidth / minDimension) {
                columnCount += 1;
            }
            // Integer division rounds itemSize down, so a few pixels at the right edge may stay
            // unused.
            itemSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutMode starts at 1 and is not changed here, so the grid manager is chosen; 0 or
            // any other value gives a single vertical list.
            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }

            recyclerView.setLayoutManager(layoutManager);

            // The adapter is created only after itemSize is known, because each holder sizes its
            // thumbnail from it.
            photoAdapter = new PhotoAdapter(this, itemSize, this);
            // Spacing is added only in grid mode (layoutMode 1).
            if (layoutMode == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }

        // onDelayedAdLoad repeats this same call into the same layout.
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    /**
     * These fields are set up in onCreate; itemSize and columnCount stay 0 until the display has
     * been measured there.
     */
    private int layoutMode = 1;
    private int itemSize = 0;
    private int columnCount = 0;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // This pairs with registerReceiver in onCreate; leaving the receiver registered would leak
        // it past the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        // Only code 2, the wallpaper storage request, is handled here. It reuses the position
        // saved by onContextItemSelected, and a denial sets nothing.
        if (requestCode == 2) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // permission was granted
                setPhotoAsWallpaper(pendingPosition);
            }
            return;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        // This supplies photo_index_main as the layout in which onCreate looks up the recycler and
        // ad views.
        setContentView(R.layout.photo_index_main);
    }

}
