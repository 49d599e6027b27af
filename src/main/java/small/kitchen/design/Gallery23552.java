/*
 * Shows a grid of photo thumbnails read from the app's assets and lets the user open a photo,
 * share it, or set it as wallpaper. onCreate sizes the thumbnails from the display, picks the
 * layout manager and attaches PhotoAdapter. Its view holders report taps to onItemClick and build
 * a long-press context menu whose item id carries the adapter position. onContextItemSelected
 * turns that id back into a position: sharing builds a send intent, while wallpaper first secures
 * the storage write permission and parks the position in pendingPosition so
 * onRequestPermissionsResult can resume it. setAsWallpaper either copies the asset into the public
 * Pictures folder and offers it to other apps through a chooser, or streams it straight to
 * WallpaperManager, setting wallpaperPending so the registered receiver can confirm the change
 * with a toast.
 */
package small.kitchen.design;

import android.Manifest;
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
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
 * Acts as the adapter's ItemClickListener, so the position of a tapped thumbnail comes back to
 * onItemClick in this activity.
 */
public class Gallery23552 extends AndromoActivity implements ItemClickListener {

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    /**
     * Position waiting for the wallpaper action while a permission request is open; written in
     * onContextItemSelected and read again in onRequestPermissionsResult.
     */
    private int pendingPosition;
    /**
     * Request code for the storage permission request; the value 2 set before asking is the only
     * case onRequestPermissionsResult handles itself.
     */
    int pendingRequestCode;
    int themeId = -1;
    private int selectedIndex = -1;
    /**
     * True from the start of a direct WallpaperManager write until the wallpaper-changed broadcast
     * arrives or the write fails, so the receiver toasts only while such a write is pending.
     */
    private boolean wallpaperPending = false;
    /**
     * Final, so the same receiver instance registered in onCreate is the one passed to
     * unregisterReceiver in onDestroy, as that call requires.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * Thumbnail edge in pixels, computed in onCreate and handed to the adapter; 0 until then.
     */
    private int itemSize = 0;
    private int spanCount = 0;
    /**
     * Chooses the layout in onCreate: 1 gives a grid with spacing, 0 or any other value gives a
     * vertical list.
     */
    private int layoutType = 1;
    // user wallpaper setting should be accessible:
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    // user share content should be accessible:
    private static boolean shareEnabled = true;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery23552_activity_title);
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
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Register wallpaper change receiver:
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);
        // A value of -1 means the theme id has not been set yet, so the theme id is read only in
        // that case.
        if (themeId == -1) {
            themeId = ActivityIntents.getThemeId(this);
        }
        setToolbarTitle(R.string.Gallery23552_activity_title);
        // setup recycler view:
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            // The display size is read once here, and every later thumbnail uses the size derived
            // from it.
            final Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter side; for a 1000 x 2000 pixel display this is
            // min(333, 666) = 333.
            itemSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            spanCount = display.getWidth() / itemSize;
            // Rounds the column count up when the width is not an exact multiple of the item size:
            // 1000 / 333 = 3 in integer math, but 3 < 3.003, so 4 columns are used.
            if (spanCount < (double)display.getWidth() / itemSize) {
                spanCount = spanCount + 1;
            }
            // Recomputed so the columns fill the width exactly: 1000 / 4 = 250 pixels per
            // thumbnail. On a 1080 x 1920 display, by contrast, 1080 / 360 divides evenly, giving
            // 3 columns of 360.
            itemSize = display.getWidth() / spanCount;
            recyclerView.setHasFixedSize(true);
            // With the default layoutType of 1 the grid branch is taken; spanCount only matters
            // there.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this,spanCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            // Create an adapter for the RecyclerView
            photoAdapter = new PhotoAdapter(this, itemSize, this);
            // Apply item decorations:
            if (layoutType == 1) {
                // Spacing is added only for the grid, matching the layout manager chosen above.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4f));
            }
            // Set the adapter for the RecyclerView
            recyclerView.setAdapter(photoAdapter);
        }
        // Load the content ad:
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // The ad is loaded whether or not the RecyclerView was found.
        AdLoader.loadAd(Gallery23552.this, contentAdLayout);
    }

    // -- PhotoAdapter class --
    public final static class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
        // Store a member variable for the photo files
        String[] photoFiles;
        /**
         * Array resource of thumbnail file names. getPhotoPath reads a different array with the
         * same positions, so both arrays must list photos in the same order.
         */
        int photoFilesRes = R.array.Gallery23552_photo_index_files;
        Resources resources;
        private int thumbnailSize;
        private final LayoutInflater inflater;
        private ImageLoader imageLoader = null;
        private ItemClickListener clickListener;

        // Load the photo files array in the constructor
        public PhotoAdapter(final Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            // The loader is obtained once here and reused for every bind.
            imageLoader = ImageLoader.getInstance(context);
            this.resources = context.getResources();
            // Read once; getItemCount returns its length, so it fixes the range of valid
            // positions.
            this.photoFiles = resources.getStringArray(photoFilesRes);
            this.thumbnailSize = size;
            this.clickListener = clickListener;
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            /**
             * Hooks taps and long presses onto the whole row view, and forces the thumbnail to a
             * square of the given size.
             */
            public PhotoViewHolder(View itemView, int size, ItemClickListener clickListener) {
                // Stores the itemView in a public final member variable that can be used to access the context from any ViewHolder instance
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu listener is attached only when at least one entry would be
                // added, so with both flags off no context menu is set up.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // LinearLayout parameters are used here, which assumes the thumbnail sits in a
                    // LinearLayout inside index_grid_entry.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a holder is
                    // being changed or removed; the value is passed on unchecked.
                    final int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position becomes the menu item id and the group id (1 for wallpaper,
                // 3 for share) picks the action in onContextItemSelected.
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        // Usually involves inflating a layout from XML and returning the holder
        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final Context context = parent.getContext();
            final LayoutInflater inflater = LayoutInflater.from(context);
            // Inflate the custom layout
            final View itemView = inflater.inflate(R.layout.index_grid_entry, parent, false);
            // Return a new holder instance
            return new PhotoViewHolder(itemView, thumbnailSize, clickListener);
        }

        // Involves populating data into the  item through the holder
        @Override
        public void onBindViewHolder(PhotoViewHolder viewHolder, int position) {
            // Check for null viewHolder/thumbnail:
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // Same asset folder prefix as getPhotoPath, applied to the thumbnail name at this
                // position.
                final String photoFilePath = "Gallery23552/gallery_272284_182190_23552/" + photoFiles[position];
                final ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, photoFilePath);
                // The tag records which path this view expects before the load starts, because
                // recycled holders are rebound to other positions.
                viewHolder.thumbnail.setTag(photoFilePath);
                // A non-null result is available at once and is shown immediately; the tag is then
                // cleared because nothing is pending. On null the tag stays set to the pending
                // path.
                final BitmapDrawable thumb = imageLoader.loadDrawable(photoFilePath, task);
                if (thumb != null) {
                    viewHolder.thumbnail.setImageDrawable(thumb);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        // Returns the total count of items in the list
        @Override
        public int getItemCount() {
            // The item count is the number of thumbnail names.
            return photoFiles.length;
        }
    }

    // Implementation of ItemClickListener listener:
    @Override
    public final void onItemClick(final int position) {
        final Class detailClass;
        try {
            // The detail activity is looked up by name at run time; if the class is absent, the
            // ClassNotFoundException is caught and the tap has no effect.
            detailClass = Class.forName("small.kitchen.design.Gallery23552_Content");
            // create intent:
            final Intent intent = new Intent(this, detailClass);
            // If a detail activity is already in this task, CLEAR_TOP finishes the activities
            // above it rather than stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The tapped position travels under the "index_position" key.
            intent.putExtra("index_position", position);
            // launch detailActivity:
            Navigator.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Non-static inner class, so it can read and clear the activity's wallpaperPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(final Context context, final Intent intent) {
            // Wallpaper changes that arrive while no direct write from this screen is pending are
            // ignored; the flag is cleared so one write gives one toast.
            if (wallpaperPending) {
                // Notify user of wallpaper change:
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregister wallpaper change receiver:
        unregisterReceiver(wallpaperReceiver);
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
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Load the content ad again:
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Reloads the ad into the same layout used in onCreate.
        AdLoader.loadAd(Gallery23552.this, contentAdLayout);
    }

    // Initialize the contents of the Activity's toolbar menu:
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);

    }

    // Handle the selected context menu item:
    @Override
    public boolean onContextItemSelected(final MenuItem menuItem) {

        // The item id holds the adapter position set in onCreateContextMenu, not a menu resource
        // id.
        final int position = menuItem.getItemId();

        // -1 is the NO_POSITION value a holder can report when the menu opens; such items skip the
        // switch and go to the superclass.
        if (position != -1) {

            switch (menuItem.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // Code 2 is the value onRequestPermissionsResult matches in order to
                        // resume the wallpaper action for pendingPosition.
                        pendingRequestCode = 2;
                        this.pendingPosition = position;
                        // Check whether the permission is already granted or not.
                        if (android.support.v4.content.ContextCompat.checkSelfPermission(Gallery23552.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery23552.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // When the user has already denied the permission once, this
                                // explanation dialog comes first and the request is made only on
                                // OK; Cancel drops the action.
                                final String confirmationMessage = getString(R.string.file_save_permission_request);
                                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which){
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery23552.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                final AlertDialog.Builder builder = new AlertDialog.Builder(Gallery23552.this);
                                builder.setMessage(confirmationMessage).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
                                // break out of case:
                                return true;
                            } else {
                                // With no rationale needed, the system permission dialog is
                                // requested directly; the result arrives in
                                // onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Gallery23552.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        pendingRequestCode);
                            }
                            // break out of case:
                            return true;
                        }
                        // Reached only when the permission is already granted; otherwise
                        // setAsWallpaper runs later from onRequestPermissionsResult.
                        setAsWallpaper(pendingPosition);
                    }
                    return true;
                // Group 2 is consumed with no action.
                case 2:
                    return true;
                case 3:
                    if (shareEnabled) {
                        // A null intent (sharing off or an empty path) skips the chooser, but the
                        // event is still consumed.
                        final Intent i = buildShareIntent(position);
                        if (i != null) {
                            final String shareUsingString = this.getString(R.string.share_using);
                            startActivity(Intent.createChooser(i, shareUsingString));
                        }
                    }
                    return true;
                default:
                    break;
            }

        }
        // Unmatched groups and NO_POSITION items fall through to the superclass.
        return super.onContextItemSelected(menuItem);
    }

    // Share selected item (context menu); returns null if the photo has no path:
    private Intent buildShareIntent(final int position) {
        Intent intent = null;
        if (shareEnabled) {
            Uri streamUri = null;
            intent = new Intent(Intent.ACTION_SEND);
            // The MIME type is always image/jpeg, whatever the asset's extension.
            intent.setType("image/jpeg");
            String photoPath = this.getPhotoPath(position);
            if (photoPath != "") {
                // The stream URI is the asset path appended to the provider authority, so the
                // receiving app reads the photo through that content provider and not from a file.
                streamUri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + photoPath);
                intent.putExtra(Intent.EXTRA_STREAM, streamUri);
                return intent;
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // Continue with onBackPressed() (call superclass)...
        super.onBackPressed();
    }

    // Set the selected photo as wallpaper:
    private void setAsWallpaper(final int wallpaperIndex) {

        if (wallpaperEnabled) {
            // Builds at Gingerbread or later, or where WallpaperSupport prefers it, use the
            // copy-and-chooser path; older builds write the asset straight to WallpaperManager in
            // the else branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ||
                    WallpaperSupport.prefersChooser()) {
                // Android 2.3 or later, or chooser requested - hand the photo to an app chooser:
                if (wallpaperEnabled) {
                    final String photoPath = this.getPhotoPath(wallpaperIndex);
                    if (photoPath != "") {
                        // copy asset to the Pictures folder:
                        Uri resultUri = this.copyAssetToPictures(wallpaperIndex, wallpaperEnabled);
                        if (resultUri == null) {
                            Toast.makeText(Gallery23552.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // select photo from MediaStore:
                        File file = new File(resultUri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Select the id of the file from the media store
                        String[] columns = {MediaStore.MediaColumns._ID};
                        ContentResolver contentResolver = getContentResolver();
                        // Get all entries matching the file path
                        String where = MediaStore.MediaColumns.DATA + "=? ";
                        String[] selectionArgs = new String[]{filePath};
                        // Looks up the image row whose DATA equals that path, asking only for its
                        // _ID.
                        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, where, selectionArgs,
                                null);
                        Uri contentUri = null;
                        // A matching row gives a content URI of EXTERNAL_CONTENT_URI plus the row
                        // id.
                        if (cursor != null && cursor.moveToFirst()) {
                            // File exists in the MediaStore:
                            int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (file.exists()){
                            // Add file to the media store:
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.MediaColumns.DATA, filePath);
                            contentUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // Closed after both branches, since the cursor is needed only for the
                        // lookup.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // skip if the file was not found:
                        if (contentUri != null) {
                            Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            attachIntent.setDataAndType(contentUri, "image/*");
                            // Give additional mimetype info to the receiving app:
                            String mimeType = "image/*";
                            attachIntent.putExtra("mimeType", mimeType);
                            // URI read and write permissions
                            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            String setWallpaperChooserTitle = getString(R.string.set_as_chooser_title);
                            Intent chooser = Intent.createChooser(attachIntent, setWallpaperChooserTitle);
                            // start chooser in a new task:
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e) {
                                // no app can handle the chooser:
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.showFallback(this);
                                } else {
                                    try {
                                        final String fallbackPhotoPath = this.getPhotoPath(wallpaperIndex);
                                        if (fallbackPhotoPath != "") {
                                            try {
                                                // Set before the write so the broadcast caused by
                                                // setStream finds it true; reset on IOException so a
                                                // later unrelated change shows no toast.
                                                wallpaperPending = true;
                                                InputStream in = getResources().getAssets().open(fallbackPhotoPath);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                try {
                                                    wallpaperManager.setStream(in);
                                                } finally {
                                                    // Closing in finally releases the asset stream even
                                                    // when setStream throws.
                                                    in.close();
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException ioException) {
                                                Toast.makeText(Gallery23552.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                wallpaperPending = false;
                                            }
                                        }
                                    } catch(NullPointerException npe) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Android 2.2 or earlier API version, check if user wallpaper setting is enabled:
                if (wallpaperEnabled) {
                    // Set the wallpaper directly for earlier Android API version:
                    String photoPath = this.getPhotoPath(wallpaperIndex);
                    // Same direct write as the fallback above, used on builds older than
                    // Gingerbread when no chooser is preferred.
                    if (photoPath != "") {
                        try {
                            // Set before writing so the resulting broadcast is confirmed by the
                            // receiver; cleared again below if the write fails.
                            wallpaperPending = true;
                            InputStream in = getResources().getAssets().open(photoPath);
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            try {
                                wallpaperManager.setStream(in);
                            } finally {
                                in.close();
                            }
                            getActivityTitleForAnalytics();
                        } catch (IOException e) {
                            Toast.makeText(Gallery23552.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            wallpaperPending = false;
                        }
                    }
                }
            }
        }
    }

    /**
     * copy a given asset file to the device Pictures folder
     *
     * @param indexPosition         position of wallpaper choice in list view
     * @param asWallpaper           whether the copy is named as a wallpaper
     * @return uri of the destination file, or null if the asset path is empty or the copy fails
     */
    private Uri copyAssetToPictures(final int indexPosition, boolean asWallpaper) {
            String assetPath = this.getPhotoPath(indexPosition);
            Uri resultUri = null;
            File resultFile = null;
            if (assetPath != "") {
                Uri dataUri = Uri.parse(assetPath);
                if (dataUri != null) {
                    String fileName = dataUri.getLastPathSegment();
                    // The extension keeps its dot: for "photo.png" this is ".png", so with
                    // asWallpaper the copy becomes "wallpaper.png".
                    String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                    String fileRoot = null;
                    // With asWallpaper true, the copy is always named "wallpaper" plus the asset's
                    // extension.
                    if (asWallpaper) {
                        if (fileName != null && !"".equals(fileName)) {
                            fileRoot = "wallpaper";
                            fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        } else {
                            fileRoot = "wallpaper";
                            fileExtension = ".jpg";
                        }
                    } else {
                        if (fileName != null && !"".equals(fileName)) {
                            fileRoot = fileName;
                            fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        } else {
                            fileRoot = "image";
                            fileExtension = ".jpg";
                        }
                    }
                    String destinationDir = null;
                    File destinationPath = null;
                    // Froyo and later use the platform's public Pictures directory. Older builds
                    // build a Pictures path under the external storage root, and both add the same
                    // subfolder.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                        destinationPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Design");
                    } else {
                        destinationPath = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
                    }
                    // If destination directory for photos doesn't exist, create it:
                    if (!destinationPath.exists()) {
                        // mkdirs also creates any missing parent folders.
                        destinationPath.mkdirs();
                    }
                    destinationDir = destinationPath.getAbsolutePath();
                    String destinationFile = null;
                    if (destinationDir != null) {
                        // Picks a name not yet taken in the folder, so earlier copies are never
                        // overwritten.
                        destinationFile = uniqueFileUrl(destinationDir, fileRoot, fileExtension);
                    }
                    if (destinationFile != null) {
                        resultUri = Uri.parse(destinationFile);
                        if (resultUri != null) {
                            resultFile = new File(resultUri.getPath());
                        }
                    }
                }
                if (resultFile != null) {
                    try {
                        AssetManager assets = getResources().getAssets();
                        // openFd works only for assets stored uncompressed; a compressed asset
                        // makes it throw, which lands in the catch below and yields null.
                        AssetFileDescriptor assetFd = assets.openFd(assetPath);
                        copyStream(assetFd, resultFile);
                        Intent mediaScannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        mediaScannerIntent.setData(resultUri);
                        // The scan broadcast asks the media scanner to index the new file;
                        // setAsWallpaper does not wait for it to finish.
                        this.sendBroadcast(mediaScannerIntent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Any IOException from opening or copying returns null, which
                        // setAsWallpaper treats as failure, even though the destination file may
                        // already exist.
                        return null;
                    }
                }
            }
        return resultUri;
    }

    private static String uniqueFileUrl(final String destinationDir, final String fileRoot, final String fileExtension) {
        String fileName = fileRoot + fileExtension;
        File fileRef = new File(destinationDir, fileName);
        int seq = 0;
        while (fileRef.exists()) {
            seq++;
            fileName = fileRoot + seq + fileExtension;
            fileRef = new File(destinationDir, fileName);
        }
        return "file://" + destinationDir + File.separator + fileName;
    }

    /**
     * Copies the asset's byte range through an 8 KB buffer until read returns -1. Both streams are
     * closed in finally, input first, and failures while copying or closing are printed and
     * rethrown to the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFd, File resultFile) throws IOException {
            InputStream in = null;
            OutputStream out = null;
            try {
                byte[] buffer = new byte[8192];
                int read;
                in = new BufferedInputStream(assetFd.createInputStream());
                out = new BufferedOutputStream(new FileOutputStream(resultFile));
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } catch (IOException e) {
                // Log the exception as well as rethrow it so that the caller will know
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    if (in != null) {
                        in.close();
                    }
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // pass the exception up the line
                    e.printStackTrace();
                    throw e;
                }
            }
    }

    /**
     * Returns "" when the entry at photoIndex is blank, which callers treat as no photo.
     * photoIndex must fall within the array, or the lookup throws.
     */
    private String getPhotoPath(final int photoIndex) {
        String pathString = "";
        // The array is read again on every call; it is not cached like the adapter's thumbnail
        // array.
        final String[] photoStrings = this.getResources().getStringArray(R.array.Gallery23552_photo_files);
        if (!"".equals(photoStrings[photoIndex])) {
            pathString = "Gallery23552/gallery_272284_182190_23552/" + photoStrings[photoIndex];
        }
        return pathString;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Only code 2, the wallpaper request, is handled here; it resumes with the position saved
        // before asking.
        switch (requestCode) {
            case 2:
                // If request is canceled, all results will be empty int arrays.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(pendingPosition);
                }
                // A canceled or denied request (empty or non-granted results) drops the pending
                // wallpaper action without any message.
                return;
            default:
                // Other request codes are left to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No menu items are handled here; every selection defers to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
