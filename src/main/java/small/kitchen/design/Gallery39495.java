/*
 * Shows a grid of photo thumbnails from bundled assets and lets the user open a photo, set it as
 * wallpaper or share it. onCreate sizes square cells from the display and builds PhotoAdapter. The
 * adapter's holders report taps to onItemClick and build a long-press menu whose item id carries
 * the adapter position. onContextItemSelected sends the wallpaper choice through
 * requestPermissionHandler, which stores the position in pendingItemPosition and then either runs
 * setAsWallpaper at once or waits for onRequestPermissionsResult. setAsWallpaper copies the asset
 * into the public Pictures folder, finds or adds its MediaStore row and offers a set-as chooser,
 * writing the asset stream straight to WallpaperManager on older devices or when no app handles
 * the chooser. The wallpaperPending flag is shared with WallpaperReceiver, which is registered in
 * onCreate, unregistered in onDestroy, and shows a success toast on the next wallpaper change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
 * Implements ItemClickListener so the activity itself is handed to PhotoAdapter and receives taps
 * from each thumbnail holder.
 */
public class Gallery39495 extends AndromoActivity implements ItemClickListener {

    // Feature availability flags.
    private static boolean shareEnabled = true;
    /**
     * Static so the static nested ThumbnailHolder can read it when deciding whether to register a
     * context menu; false whenever DeviceCapabilities.isWallpaperUnsupported() returns true.
     */
    private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

    private static AndromoActivity.ParentReachabilityChecker navHelper = new AndromoActivity.ParentReachabilityChecker();

    int themeId = -1;
    private int selectedPosition = -1;

    /**
     * Kept in a field so the rationale dialog's OK handler, which runs later, can pass the same
     * code to requestPermissions.
     */
    int permissionRequestCode;

    /**
     * Set just before a wallpaper is written and cleared by WallpaperReceiver or on failure, so
     * the success toast appears only while a write from this activity is pending.
     */
    private boolean wallpaperPending = false;
    /**
     * Inner, non-static receiver so it can read and clear wallpaperPending; registered in onCreate
     * and unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Side length in pixels of each square thumbnail; it and the grid's column count are both
     * computed in onCreate from the display size.
     */
    private int itemSize = 0;
    private int columnCount = 0;

    /**
     * Copies the photo at the given index from assets into the public Pictures folder under a name
     * that does not overwrite an existing file. Returns a file URI to the copy, or null when the
     * index has no asset or the copy fails.
     */
    private Uri exportImageFile(int item, boolean wallpaper) {
        String assetPath = getAssetPath(item);
        if (assetPath == "") {
            return null;
        }
        final Uri sourceUri = Uri.parse(assetPath);
        if (sourceUri == null) {
            return null;
        }

        final String sourceFileName = sourceUri.getLastPathSegment();
        String extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
        String defaultName = sourceFileName;
        // For wallpaper exports the base name is replaced by "wallpaper" while the source
        // extension is kept, so "kitchen_04.png" becomes "wallpaper.png", or "wallpaper1.png" if
        // that already exists.
        if (wallpaper) {
            // Use a default name and format if we somehow have an empty file name.
            if (sourceFileName == null || "".equals(sourceFileName)) {
                defaultName = "wallpaper";
                extension = ".jpg";
            }
            else {
                extension = sourceFileName.substring(sourceFileName.lastIndexOf("."));
                defaultName = "wallpaper";
            }
        }
        else if (sourceFileName == null || "".equals(sourceFileName)) {
            defaultName = "image";
            extension = ".jpg";
        }

        File picturesDir;
        // API 8 added getExternalStoragePublicDirectory; older releases build the same
        // Pictures/Small Kitchen Design path by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            picturesDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Small Kitchen Design");
        }
        else {
            picturesDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
        }
        // Creates the folder on first export, along with any missing parent folders.
        if (!picturesDir.exists()) {
            picturesDir.mkdirs();
        }
        String picturesDirPath = picturesDir.getAbsolutePath();
        String destUri = picturesDirPath != null ? uniqueFileUri(picturesDirPath, defaultName, extension) : null;

        // The file URI string is turned back into a File so the asset can be written to that path.
        final Uri resultUri = destUri != null ? Uri.parse(destUri) : null;
        final File dest = resultUri != null ? new File(resultUri.getPath()) : null;
        if (dest != null) {
            try {
                // openFd gives a descriptor onto the asset's bytes; any IOException from it or
                // from the copy makes the method return null, so callers show a failure.
                copyAssetToFile(getResources().getAssets().openFd(assetPath), dest);
                // Request a media scan for the newly written file.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        return resultUri;
    }

    // Returns an unused unique filename in the specified directory
    // with the specified file name and extension, as a URI in String form.
    private static String uniqueFileUri(String path, String baseName, String extension) {
        String filename = baseName + extension;
        File file = new File(path, filename);
        int index = 0;
        while (file.exists()) {
            index++;
            filename = baseName + index + extension;
            file = new File(path, filename);
        }
        return "file://" + path + File.separator + filename;
    }

    
    // Copies data from the input AssetFileDescriptor to the specified output File.
    private static void copyAssetToFile(final AssetFileDescriptor afd, final File outFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            // Streams the asset through an 8 KB buffer until read returns -1, writing only the len
            // bytes actually read on each pass.
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Streams are closed whether or not the copy succeeded, and a close failure is also
            // rethrown to the caller.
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

    private String getAssetPath(int item) {
        // Indexes the full-size photo list with the same position used for the thumbnail list in
        // PhotoAdapter, so the two string arrays must keep the same order and length; an empty
        // entry yields "", which callers treat as no photo.
        String[] filenames = getResources().getStringArray(R.array.Gallery39495_photo_files);
        if (!filenames[item].equals("")) {
            return "Gallery39495/gallery_272284_182190_39495/" + filenames[item];
        }
        else {
            return "";
        }
    }

    // Specifies the layout mode used to initialize the index grid's layout manager.
    // 0 = Linear / 1 = Grid
    private int layoutMode = 1;

    // Adapter handling content provided by the index grid.
    PhotoAdapter adapter;

    /**
     * Binds one square thumbnail per entry of the thumbnail file-name array, which is read once in
     * the constructor, and forwards taps to the listener given at construction.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageLoader photoCache = null;

        String fileNames[];

        int fileArrayId = R.array.Gallery39495_photo_index_files;

        Resources resources;

        private int itemSize;

        private ItemClickListener listener;

        /**
         * dimension is the pixel side of each cell and is passed on to every holder created in
         * onCreateViewHolder.
         */
        public PhotoAdapter(final Context context, int dimension, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            photoCache = ImageLoader.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(fileArrayId);
            itemSize = dimension;
            this.listener = listener;
        }

        /**
         * Static holder that wires its item view for taps and, when sharing or wallpaper is
         * enabled, for a long-press context menu.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;


            public ThumbnailHolder(View itemView, int dimension, ItemClickListener listener) {
                super(itemView);
                clickListener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a dimension-by-dimension square so every grid cell
                    // matches the computed item size.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(dimension, dimension));
                }
            }

            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // Reports the holder's current adapter position rather than the one it was
                    // bound with, so the position stays correct after the list shifts.
                    int position = getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The item id of each menu entry is the adapter position, and the group id picks
                // the action (1 for wallpaper, 3 for share); onContextItemSelected decodes both.
                int item = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, item, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, item, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Builds the thumbnail asset path under the same gallery folder used for full-size photos,
         * without checking for an empty entry.
         */
        private String getAssetPath(int position) {
            return "Gallery39495/gallery_272284_182190_39495/" + fileNames[position];
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder == null || thumbnailHolder.thumbnail == null) {
                return;
            }

            final String assetPath = getAssetPath(position);
            final ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, assetPath);
            // The view is tagged with the asset path before the load request. When loadDrawable
            // returns a drawable straight away, it is shown and the tag is cleared; otherwise the
            // tag stays and this method leaves the image as it was.
            thumbnailHolder.thumbnail.setTag(assetPath);
            BitmapDrawable loadedImage = photoCache.loadDrawable(assetPath, task);
            if (loadedImage != null) {
                thumbnailHolder.thumbnail.setImageDrawable(loadedImage);
                thumbnailHolder.thumbnail.setTag(null);
            }
        }

        @Override
        public int getItemCount() {
            // One cell per thumbnail file name, including empty entries.
            return fileNames.length;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell inflates index_grid_entry and gets the shared cell size and click
            // listener.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView, itemSize, listener);
        }
    }

    // Sets the given photo as wallpaper, either directly from the asset stream or
    // by exporting it and offering a "set as" chooser.
    private void setAsWallpaper(int position) {
        // Nothing happens when wallpaper support is off, even after a permission grant routes
        // here.
        if (!wallpaperEnabled) {
            return;
        }

        // Before API 9, unless WallpaperSupport prefers the chooser, the asset stream is written
        // directly to the wallpaper with no file export or chooser.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
            setWallpaperFromAsset(position);
            return;
        }

        if (wallpaperEnabled) {
            String assetPath = getAssetPath(position);
            if (assetPath == "") {
                return;
            }

            final Resources resources = getResources();
            // Exporting with wallpaper=true writes a copy named wallpaper plus the source
            // extension; null means nothing was written, so the user is told and the method stops.
            final Uri resultUri = exportImageFile(position, true);
            if (resultUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            // The export URI's path gives the absolute file path that is matched against
            // MediaStore.
            final File imageFile = new File(resultUri.getPath());
            final String imagePath = imageFile.getAbsolutePath();

            Uri mediaUri;
            { // Scope for cursor
                // Looks up the MediaStore row whose DATA column equals the exported file's
                // absolute path, to get a content URI for the chooser.
                final String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
                String[] params = { imagePath };
                String[] columns = { MediaStore.Images.Media._ID };
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, params, null);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (imageFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, imagePath);
                    mediaUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                else {
                    mediaUri = null;
                }
                // The cursor is closed after the URI is built, whichever branch ran.
                if (cursor != null) {
                    cursor.close();
                }
            }

            // With no content URI the method ends silently; otherwise an ACTION_ATTACH_DATA intent
            // with an image MIME type lists the apps that accept the image.
            if (mediaUri != null) {
                final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Read and write grants let the receiving app open the MediaStore URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                final Intent chooser = Intent.createChooser(intent, resources.getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // Allows use from Activity context.
                getActivityTitleForAnalytics();
                try {
                    startActivity(chooser);
                }
                catch (ActivityNotFoundException e) {
                    // When no app handles the chooser, WallpaperSupport's fallback is used if it
                    // has one; otherwise the asset is streamed straight into WallpaperManager, as
                    // in setWallpaperFromAsset.
                    if (WallpaperSupport.hasFallback()) {
                        WallpaperSupport.showFallback(this);
                    }
                    else {
                        try {
                            // assetPath computed earlier.
                            if (assetPath != "") {
                                // Raised before writing so the ACTION_WALLPAPER_CHANGED broadcast
                                // that follows produces the success toast.
                                wallpaperPending = true;
                                InputStream in = getResources().getAssets().open(assetPath);
                                try {
                                    WallpaperManager.getInstance(this).setStream(in);
                                } finally {
                                    in.close();
                                }
                                getActivityTitleForAnalytics();
                            }
                        }
                        catch (IOException ex) {
                            wallpaperPending = false;
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        } catch(NullPointerException np) {
                            // ignore...
                    }
                }
                }
            }
        }
    }

    /**
     * Stores the request code and photo position in fields, because the dialog handler and
     * onRequestPermissionsResult run later. Then, for each permission, it either asks (after a
     * rationale dialog when Android says one should be shown) or, if already granted, runs the
     * operation for the code right away; only code 2 has an operation.
     */
    private void requestPermissionHandler(final String[] permissions, final int requestCode, final int assetNumber) {
        this.permissionRequestCode = requestCode;
        pendingItemPosition = assetNumber;

        for (final String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Check whether we should show a 'why we need this' rationale.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    DialogInterface.OnClickListener clickListener;
                    String prompt;
                    // The permission was previously denied; explain before asking again.
                    prompt = getString(R.string.file_save_permission_request);
                    clickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel or any other non-positive button leaves the permission
                            // unrequested and drops the wallpaper action.
                            if (which != DialogInterface.BUTTON_POSITIVE) {
                                return;
                            }
                            ActivityCompat.requestPermissions(Gallery39495.this,
                                    permissions,
                                    permissionRequestCode);
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder(this)
                            .setMessage(prompt)
                            .setPositiveButton(android.R.string.ok, clickListener)
                            .setNegativeButton(android.R.string.cancel, clickListener)
                            .create()
                            .show();
                }
                else {
                    // No explanation needed, issue the permission request.
                    ActivityCompat.requestPermissions(this, permissions, requestCode);
                }
            }
            else {
                // Permission has already been granted.  Run the operation that triggered this.
                switch (requestCode) {
                    // Code 2 is the one onContextItemSelected sends for the wallpaper menu entry,
                    // and onRequestPermissionsResult matches the same code.
                    case 2:
                        setAsWallpaper(pendingItemPosition);
                        break;
                    default:
                        break;
                }
            }
        }
    }

/**
 * Photo position carried from the menu selection to setAsWallpaper across the asynchronous
 * permission request.
 */
private int pendingItemPosition;

/**
 * Listens for ACTION_WALLPAPER_CHANGED; the toast shows once per pending write because the flag is
 * cleared on the first broadcast that finds it set.
 */
private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive (Context context, Intent intent) {
        if (wallpaperPending) {
            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
            wallpaperPending = false;
        }
    }
}

    /**
     * Direct path used before API 9: writes the asset bytes to the wallpaper from the asset
     * stream, closing the stream even if setStream fails.
     */
    private void setWallpaperFromAsset (int position) {
        String assetPath = getAssetPath(position);
        if (assetPath == "") {
            return;
        }
        try {
            wallpaperPending = true;
            InputStream in = getResources().getAssets().open(assetPath);
            try {
                WallpaperManager.getInstance(this).setStream(in);
            } finally {
                in.close();
            }
            getActivityTitleForAnalytics();
        }
        catch (IOException ex) {
            // Clearing the flag on failure keeps a later wallpaper change from showing a success
            // toast for this attempt.
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }

    // Opens the content activity for the selected index position.
        @Override
    public final void onItemClick(int position) {
        // The content activity is looked up by class name and given the tapped position as
        // index_position; FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance
        // of it in the task.
        try {
            Class contentClass = Class.forName("small.kitchen.design.Gallery39495_Content");
            Intent contentIntent = new Intent(this, contentClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            Navigator.launch(this, contentIntent);
        }
        catch (ClassNotFoundException e) {
    }
    }

    // ******** REQUIRED OVERRIDES ********

    @Override
    protected String getActivityTitleForAnalytics() {
        // Reports the gallery's title string as the screen name for analytics.
        return getString(R.string.Gallery39495_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported for every instance of this screen.
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() { return false; }

    @Override
    public String[] getParentClassNamesArray() {
        // Candidate parent activity class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() { return false; }

    @Override
    protected boolean isParentReachable() {
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() { return true; }

    // ******** ACTIVITY LIFECYCLE OVERRIDES ********

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        // The menu item id is the adapter position set in onCreateContextMenu, and the group id
        // chooses the action; long-pressing the third photo and picking share arrives as group 3,
        // id 2.
        final int position = item.getItemId();
        // NO_POSITION is the position of an unbound holder; such items go to the superclass.
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }
        switch(item.getGroupId()) {
            case 1:
                // Writing the exported copy to shared Pictures needs WRITE_EXTERNAL_STORAGE; code
                // 2 is what both permission paths map back to setAsWallpaper.
                if (wallpaperEnabled) {
                    // If we lack permissions, request and return.
                    requestPermissionHandler(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            2, position);
                    // Once permissions are resolved, handling proceeds in onRequestPermissionsResult.
                }
                return true;
            // Group 2 is never added to the menu; it is consumed without action.
            case 2:
                return true;
            case 3:
                Intent intent = null;
                if (shareEnabled) {
                    intent = shareIntent(position);
                }

                // The event is reported as handled even when no share intent could be built, such
                // as for an empty photo entry.
                if(intent != null) {
                    startActivity(intent);
                    return true;
                }
                else {
                    return true;
                }
            default:
                return super.onContextItemSelected(item);
        }
    }

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Register wallpaper event receiver.
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered before any wallpaper action can start so the receiver catches the change
        // broadcast; onDestroy unregisters it.
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        // Resolved once, only while themeId still holds the -1 unset marker.
        if (themeId == -1) {
            themeId = ActivityIntents.getThemeId(this);
        }

        setToolbarTitle(R.string.Gallery39495_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {
            Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A third of the shorter side sets a first cell size. The column count is rounded up
            // so cells cover the width, then the size is recomputed to split the width evenly: at
            // 1920x1080 the cell starts at 360, 1920/360 truncates to 5 but the true ratio is
            // 5.33, so there are 6 columns of 320 pixels.
            itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            columnCount = display.getWidth()/itemSize;
            // Round the column count up when the integer divide truncated it.
            if (columnCount < (double) display.getWidth()/(double) itemSize) {
                columnCount++;
            }
            itemSize = display.getWidth()/columnCount;

            // The list's own size does not depend on its content, so RecyclerView can skip
            // remeasuring itself on adapter changes.
            recyclerView.setHasFixedSize(true);
            // layoutMode 1 gives a grid with the computed column count; 0 or any other value gives
            // a single-column list.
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
             adapter = new PhotoAdapter(this, itemSize, this);
            // The spacing decoration is added only for the grid layout.
            if (layoutMode == 1) {
                float spacing = 4.0F;
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, spacing));
            }
            recyclerView.setAdapter(adapter);
        }

        // Start minimal ad implementation.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // Ad loading runs here and again from onDelayedAdLoad.
        AdLoader.loadAd(this, adLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Start minimal ad implementation.
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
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
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // Only grantResults[0] is checked because the wallpaper request carries a single
            // permission; on denial the stored position goes unused.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, run the deferred operation.
                    setAsWallpaper(pendingItemPosition);
                }
                break;
            default:
                // Other request codes are passed to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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
        // Uses photo_index_main, where onCreate expects R.id.recycler and R.id.contentAdLayout.
        setContentView(R.layout.photo_index_main);
    }

    // Builds a chooser intent sharing the photo asset through the file asset provider.
    private Intent shareIntent(int position) {
        if (!shareEnabled) {
            return null;
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The MIME type is image/jpeg whatever the asset's extension.
        shareIntent.setType("image/jpeg");

        String assetPath = getAssetPath(position);
        if(assetPath == "") {
            return null;
        }
        // The content URI is the app's file asset provider authority followed by the asset path,
        // so the receiving app reads the photo through that provider rather than from an exported
        // copy.
        Uri assetUri =Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + assetPath);

        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, assetUri);
        // Wrapped in a chooser titled with share_using, so the user picks the target app each
        // time.
        return Intent.createChooser(shareIntent, getString(R.string.share_using));
    }
}
