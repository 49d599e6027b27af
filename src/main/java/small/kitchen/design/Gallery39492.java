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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.Media;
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
 * The list of images under Photo Index category, which shows as grid.
 */
public class Gallery39492 extends AndromoActivity implements ItemClickListener {

  /**
   * The adapter for displaying the photos in the recycler view.
   */
  PhotoAdapter adapter;

  /**
   * Static, so one checker is shared by every instance of this activity.
   */
  private static AndromoActivity.ParentReachabilityChecker navigationHelper =
      new AndromoActivity.ParentReachabilityChecker();

  /**
   * When this is true, the user can share photos from this activity. Otherwise, the share menu
   * option is hidden.
   */
  private static boolean shareEnabled = true;

  /**
   * When this is true, the user can set photos from this activity as Wallpaper. Otherwise, the
   * 'Set as Wallpaper' menu option is hidden.
   */
  private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

  /**
   * The request code used when asking for the storage permission.
   */
  int permissionRequestCode;

  /**
   * The id of the photo currently being processed.
   */
  private int pendingItemId;

  /**
   * The theme id of this activity.
   */
  int themeId = -1;

  /**
   * The currently selected photo index.
   */
  private int selectedIndex = -1;

  /**
   * Tracks if the user has requested a wallpaper change.
   */
  private boolean wallpaperRequested = false;

  /**
   * Listens to completion of set wallpaper request.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

  /**
   * The RecyclerView used to display thumbnail images.
   */
  protected RecyclerView recyclerView;

  /**
   * The LayoutManager used by RecyclerView to arrange item views.
   */
  protected RecyclerView.LayoutManager layoutManager;

  /**
   * The size of the thumbnail image
   */
  private int itemSize = 0;

  /**
   * Computed in onCreate and stays 0 until then.
   */
  private int columnCount = 0;

  /**
   * A flag to indicate layout type.
   */
  private int layoutType = 1;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = item.getItemId();
    // Item ids carry the adapter position given in onCreateContextMenu. An item with NO_POSITION
    // is not one of ours and goes to the superclass.
    if (position == RecyclerView.NO_POSITION) {
      return super.onContextItemSelected(item);
    }

    // Group ids pick the action: 1 is wallpaper and 3 is share, as added in onCreateContextMenu.
    // Group 2 is consumed without doing anything.
    switch (item.getGroupId()) {
      case 1:
        if (wallpaperEnabled) {
          // The storage permission is needed to save the photo before setting it as wallpaper.
          permissionRequestCode = 2;
          // Kept in a field because the permission result arrives later in
          // onRequestPermissionsResult, which applies the wallpaper to this same photo.
          pendingItemId = position;
          int hasWriteExternalStoragePermission = ContextCompat.checkSelfPermission(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE);
          if (hasWriteExternalStoragePermission == PackageManager.PERMISSION_GRANTED) {
            applyWallpaper(pendingItemId);
          } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
              String rationaleMessage = getString(R.string.file_save_permission_request);

              // Every button except the positive one only closes the dialog, so the permission
              // request is not made.
              DialogInterface.OnClickListener onClickListener =
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                      if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The request code here and the literal 2 below must both match case 2 in
                        // onRequestPermissionsResult, or a grant will not apply the wallpaper.
                        ActivityCompat.requestPermissions(Gallery39492.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            permissionRequestCode);
                      }
                    }
                  };

              android.support.v7.app.AlertDialog.Builder appCompatAlertDialogBuilder =
                  new android.support.v7.app.AlertDialog.Builder(this)
                      .setMessage(rationaleMessage)
                      .setPositiveButton(android.R.string.ok, onClickListener)
                      .setNegativeButton(android.R.string.cancel, onClickListener);

              appCompatAlertDialogBuilder.create().show();
            } else {
              ActivityCompat.requestPermissions(this,
                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                  2);
            }
          }
        }
        return true;
      case 2:
        return true;
      case 3:
        if (shareEnabled) {
          Intent intent = null;
          if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String photoPath = getPhotoPath(position);
            // An empty path drops the intent, so nothing is started.
            if (!photoPath.equals("")) {
              // Use the content provider authority to provide this image.
              Uri uri = Uri.parse(
                  "content://mqd.small.kitchen.design.provider.FileAssetProvider/" + photoPath);
              // The asset path is appended to the provider authority, so the receiving app reads
              // the photo through that provider.
              intent.putExtra(Intent.EXTRA_STREAM, uri);
              intent =
                  Intent.createChooser(intent, getString(R.string.share_using));
            } else {
              intent = null;
            }
          }

          if (intent != null) {
            startActivity(intent);
          }
        }
        return true;
      default:
        return super.onContextItemSelected(item);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Listen to wallpaper change so we can notify user when wallpaper has been set.
    IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
    // Paired with unregisterReceiver in onDestroy. Both must stay in these two callbacks, or the
    // receiver leaks or the unregister call throws.
    registerReceiver(wallpaperReceiver, filter);

    // The theme id is read from the intent only once per instance.
    if (themeId == -1) {
      // if themeId is known by this point, no need to extract again.
      themeId = ActivityIntents.getThemeId(this);
    }

    setToolbarTitle(R.string.Gallery39492_activity_title);

    // Find the RecyclerView we will use to display the thumbnail images.
    recyclerView = (RecyclerView) findViewById(R.id.recycler);

    if (recyclerView != null) {
      WindowManager windowManager =
          (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      Display display = windowManager.getDefaultDisplay();

      // The aim is to fit 3x3 images in the visible canvas.
      itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
      columnCount = display.getWidth() / itemSize;
      // Round the column count up when the width is not a whole multiple of the item size. For
      // example, width 1000 and height 1600 give itemSize = min(333, 533) = 333, and 1000 / 333 =
      // 3 but 1000 / 333.0 ≈ 3.003, so there are 4 columns and itemSize becomes 1000 / 4 = 250. In
      // landscape, 1920 x 1080 gives 360, then 6 columns of 320.
      if (columnCount < (display.getWidth() * 1.0d) / itemSize) {
        columnCount++;
      }

      // For equal margins, we must redistribute the screen real estate equally.
      itemSize = display.getWidth() / columnCount;

      // Optimize RecyclerView since its content size won't change.
      recyclerView.setHasFixedSize(true);

      // Set the layout manager and imageAdapter.
      switch (layoutType) {
        case 0: // linear list
          layoutManager = new LinearLayoutManager(this);
          break;
        case 1: // grid
          layoutManager = new GridLayoutManager(this, columnCount);
          break;
        default:
          layoutManager = new LinearLayoutManager(this);
          break;
      }
      recyclerView.setLayoutManager(layoutManager);

      // Add a valid Adapter derived from RecyclerView.Adapter.
      // The Adapter is responsible for displaying the data as it is set by the LayoutManager.
      adapter = new PhotoAdapter(this, itemSize, this /* clickable */);

      // Add the icon spacing for grid layout view.
      if (layoutType == 1) {
        // Spacing is only added for the grid layout. The linear list gets none.
        recyclerView.addItemDecoration(new GridSpacingDecoration(this,
            4.0f /* spacing */));
      }

      // Set the adapter.
      recyclerView.setAdapter(adapter);
    }

    LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);

    AdLoader.loadAd(this, adLayout);
  }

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
  public void onItemClick(int index) {
    try {
      // The content activity is resolved by name, so if the class is absent a tap does nothing.
      Class<?> activityClass = Class.forName("small.kitchen.design.Gallery39492_Content");

      Intent intent = new Intent(this, activityClass);
      // CLEAR_TOP reuses an existing content activity in the task and closes everything above it.
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      // The reader of this extra must use the same key. The value is the adapter position and can
      // be -1.
      intent.putExtra("index_position", index);
      Navigator.launch(this, intent);
    } catch (ClassNotFoundException e) {
      // The content activity is not available; nothing is opened.
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    switch (requestCode) {
      case 2: {
        // If request is cancelled, the result arrays are empty.
        if ((grantResults.length > 0)
            && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
          applyWallpaper(pendingItemId);
        }
        break;
      }
      // Request codes other than 2 go to the superclass.
      default: {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        return;
      }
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
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery39492_activity_title);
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
    return Gallery39492.navigationHelper.isReachable(Gallery39492.this, "material");
  }

  @Override
  protected boolean isToolbarEnabled() {
    return true;
  }

  @Override
  protected void setContentView() {
    setContentView(R.layout.photo_index_main);
  }

  /**
   * Export photo from assets to gallery.
   *
   * @param index the index of the image in the photo files array.
   * @param isWallpaper whether the exported file is named as a wallpaper.
   *
   * @return Uri to the exported photo.
   */
  private Uri exportPhotoToGallery(int index, boolean isWallpaper) {
    String photoPath = getPhotoPath(index);

    File result = null;
    Uri resultUri = null;

    if (!photoPath.equals("")) {
      Uri photoUri = Uri.parse(photoPath);
      if (photoUri != null) {
        String fileName = photoUri.getLastPathSegment();
        // The extension keeps its dot, so "dish.png" gives ".png".
        String extension = fileName.substring(fileName.lastIndexOf("."));

        // A wallpaper export is always named "wallpaper" plus the source extension. uniqueFilePath
        // then gives wallpaper.png, wallpaper1.png and so on.
        if (isWallpaper) {
          if (fileName != null && !"".equals(fileName)) {
            fileName = "wallpaper";
            extension = photoUri.getLastPathSegment().substring(photoUri.getLastPathSegment()
                .lastIndexOf("."));
          } else {
            fileName = "wallpaper";
            extension = ".jpg";
          }
        } else if (fileName == null || "".equals(fileName)) {
          fileName = "image";
          extension = ".jpg";
        }

        File picturesFolder = null;
        // getExternalStoragePublicDirectory only exists from API 8 (FROYO), so older releases
        // build the Pictures path by hand.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
          picturesFolder = new File(
              Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                  + File.separator + "Small Kitchen Design");
        } else {
          picturesFolder = new File(
              Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
              File.separator + "Small Kitchen Design");
        }
        if (!picturesFolder.exists()) {
          picturesFolder.mkdirs();
        }

        // 1. Get the path where to store the image.
        String imageFolder = picturesFolder.getAbsolutePath();

        // 2. Generate a unique file path in this folder.
        String uniqueFilePath = null;
        if (imageFolder != null) {
          uniqueFilePath = uniqueFilePath(imageFolder, fileName, extension);
        }

        // 3. Create the Uri for this path.
        if (uniqueFilePath != null) {
          resultUri = Uri.parse(uniqueFilePath);

          // 4. Create the file for this Uri.
          if (resultUri != null) {
            result = new File(resultUri.getPath());
          }
        }

        // 5. Copy the asset into the file.
        if (result != null) {
          try {
            // openFd needs the asset stored uncompressed in the package. Otherwise it throws an
            // IOException: the copy and the scan are skipped, and null is returned.
            copyAssetToFile(getResources().getAssets().openFd(photoPath), result);

            // Scan folder.
            sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
          } catch (IOException e) {
            e.printStackTrace();
            return null;
          }
        }
      }
    }

    return resultUri;
  }

  private static String uniqueFilePath(String folderPath, String baseFileName,
      String fileExtension) {
    // Tries the bare name first and then numbered names starting at 1. For example, if "image.jpg"
    // and "image1.jpg" exist, the result is "image2.jpg".
    int count = 0;
    String fileName = baseFileName + fileExtension;
    File file = new File(folderPath, fileName);
    while (file.exists()) {
      count++;
      fileName = baseFileName + count + fileExtension;
      file = new File(folderPath, fileName);
    }

    return ContentResolver.SCHEME_FILE + "://" + folderPath + File.separator + fileName;
  }

  private static void copyAssetToFile(AssetFileDescriptor sourceFd, File destination)
      throws IOException {
    InputStream is = null;
    OutputStream os = null;
    try {
      byte[] buffer = new byte[8192];
      is = new BufferedInputStream(sourceFd.createInputStream());
      os = new BufferedOutputStream(new FileOutputStream(destination));
      int read = -1;
      while ((read = is.read(buffer)) != -1) {
        os.write(buffer, 0, read);
      }
    } catch (IOException io) {
      io.printStackTrace();
      // Rethrown so the caller skips the media scan after a failed copy.
      throw io;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        // Closing the buffered output flushes its last bytes. Without this close the copied file
        // can end up short.
        if (os != null) {
          os.close();
        }
      } catch (IOException io) {
        io.printStackTrace();
        throw io;
      }
    }
  }

  /**
   * Gets the complete photo path of the photo specified by the given index.
   *
   * @param index the index into the photo files array for the image whose photo path is being
   * requested.
   *
   * @return the photo path for the photo specified by the given index.
   */
  private String getPhotoPath(int index) {
    String photoPath = "";

    String photos[] = getResources().getStringArray(R.array.Gallery39492_photo_files);
    // The index must be valid for photo_files. The grid is filled from photo_index_files, so both
    // arrays must list the photos in the same order and have the same length.
    photoPath = photos[index];

    if (!photoPath.equals("")) {
      // This folder prefix must match the one the adapter uses in onBindViewHolder.
      photoPath =
          "Gallery39492/gallery_272284_182190_39492/" + photoPath;
    }

    return photoPath;
  }

  /**
   * Apply the photo specified by the index as wallpaper.
   *
   * @param index the index into the photo files array for the image to apply.
   */
  private void applyWallpaper(int index) {
    if (wallpaperEnabled) {
      // The wallpaper is set directly only before GINGERBREAD and when WallpaperSupport is
      // unavailable. Otherwise the photo is exported and handed to a "set as" chooser.
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD
          && !WallpaperSupport.prefersChooser()) {
        // Set the wallpaper directly through the WallpaperManager.
        String photoPath = getPhotoPath(index);
        if (!photoPath.equals("")) {
          try {
            // Set before setStream so the WALLPAPER_CHANGED broadcast shows the success toast. It
            // is cleared on failure so a later, unrelated change shows no toast.
            wallpaperRequested = true;
            InputStream stream = getResources().getAssets().open(photoPath);
            try {
              WallpaperManager.getInstance(this).setStream(stream);
            } finally {
              stream.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperRequested = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper,
                Toast.LENGTH_LONG).show();
          }
        }
      } else if (wallpaperEnabled) {
        String photoPath = getPhotoPath(index);
        if (!photoPath.equals("")) {
          // Export the photo so that its Uri can be handed to the chooser.
          Uri uri = exportPhotoToGallery(index, wallpaperEnabled);
          if (uri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }

          // Look up the media store entry of the exported file.
          File sourceFile = new File(uri.getPath());
          String filePath = sourceFile.getAbsolutePath();
          Uri imageUri = null;
          // Looks up the exported file by its path. If the scanner has not indexed it yet, a row
          // is inserted directly so the chooser gets a content Uri.
          Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI,
              new String[] { Media._ID },
              Media.DATA + "=? ",
              new String[] { filePath }, null);
          if (cursor != null && cursor.moveToFirst()) {
            // The image exists in gallery, we will get its URI from cursor.
            int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
            imageUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          } else {
            if (sourceFile.exists()) {
              // create a new values
              ContentValues values = new ContentValues();
              values.put(Images.Media.DATA, filePath);
              // insert it into the Image content
              imageUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
            }
          }
          if (cursor != null) {
            cursor.close();
          }

          if (imageUri != null) {
            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
            intent.setDataAndType(imageUri, "image/*");
            intent.putExtra("mimeType", "image/*");
            // Lets the app picked in the chooser read the image through the content Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
            // NEW_TASK starts the chooser in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();

            try {
              startActivity(chooser);
            } catch (ActivityNotFoundException e) {
              // Fallback when no app handles ATTACH_DATA: use the WallpaperSupport chooser if
              // there is one, else set the asset directly.
              if (WallpaperSupport.hasFallback()) {
                WallpaperSupport.showFallback(this);
              } else {
                try {
                  if (!photoPath.equals("")) {
                    wallpaperRequested = true;
                    InputStream stream = getResources().getAssets().open(photoPath);
                    try {
                      WallpaperManager.getInstance(this).setStream(stream);
                    } finally {
                      stream.close();
                    }
                    getActivityTitleForAnalytics();
                  }
                } catch (IOException e2) {
                  wallpaperRequested = false;
                  Toast.makeText(this, R.string.failed_to_set_wallpaper,
                      Toast.LENGTH_LONG).show();
                } catch (NullPointerException e3) {
                  // Ignored.
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * The adapter for loading photo thumbnails into RecyclerView.
   */
  public static final class PhotoAdapter extends
      RecyclerView.Adapter {
    /**
     * Loads the thumbnail images.
     */
    private ImageLoader imageLoader = null;

    private final LayoutInflater inflater;

    /**
     * Thumbnails come from photo_index_files, while full photos for share and wallpaper come from
     * photo_files. Positions are shared between the two arrays.
     */
    int photoArrayRes = R.array.Gallery39492_photo_index_files;

    String[] photoFiles;

    Resources resources;

    private int thumbnailSize;

    public PhotoAdapter(Context context, int itemSize, ItemClickListener clickListener) {
      inflater = LayoutInflater.from(context);

      imageLoader = ImageLoader.getInstance(context);
      resources = context.getResources();
      photoFiles = resources.getStringArray(photoArrayRes);
      this.thumbnailSize = itemSize;
      this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
      return photoFiles.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      PhotoViewHolder viewHolder = (PhotoViewHolder) holder;
      if (viewHolder != null && viewHolder.thumbnail != null) {
        String assetPath =
            "Gallery39492/gallery_272284_182190_39492/" + photoFiles[position];

        ImageLoadTask task = new ImageLoadTask(viewHolder.thumbnail, assetPath);
        // The tag records which asset this view is waiting for. It is cleared when the loader
        // returns a drawable at once.
        viewHolder.thumbnail.setTag(assetPath);
        BitmapDrawable drawable = imageLoader.loadDrawable(assetPath, task);
        if (drawable != null) {
          viewHolder.thumbnail.setImageDrawable(drawable);
          viewHolder.thumbnail.setTag(null);
        }
      }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemType) {
      View view = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.index_grid_entry, viewGroup, false);

      return new PhotoViewHolder(view, thumbnailSize, clickListener);
    }

    private ItemClickListener clickListener;

    public static final class PhotoViewHolder
        extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
      private ItemClickListener clickListener;

      ImageView thumbnail = null;

      @Override
      public void onClick(View view) {
        if (clickListener != null) {
          // This can be NO_POSITION (-1) while the adapter is updating, and it is passed on
          // unchanged.
          int position = getAdapterPosition();
          clickListener.onItemClick(position);
        }
      }

      @Override
      public void onCreateContextMenu(ContextMenu menu, View view,
          ContextMenu.ContextMenuInfo menuInfo) {
        int position = this.getAdapterPosition();
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
          // The item id is the adapter position, and the group id selects the action in
          // onContextItemSelected.
          menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
          menu.add(3, position, 0, R.string.photo_context_menu_share);
        }
      }

      public PhotoViewHolder(View itemView, int itemSize, ItemClickListener clickListener) {
        super(itemView);

        this.clickListener = clickListener;
        itemView.setOnClickListener(this);
        // The context menu listener is only set when at least one menu action exists.
        if (wallpaperEnabled || shareEnabled) {
          itemView.setOnCreateContextMenuListener(this);
        }

        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        if (thumbnail != null) {
          // Each thumbnail is a square itemSize pixels on a side, as computed in onCreate.
          LinearLayout.LayoutParams layoutParams =
              new LinearLayout.LayoutParams(itemSize, itemSize);
          thumbnail.setLayoutParams(layoutParams);
        }
      }
    }
  }

  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      // WALLPAPER_CHANGED fires for any wallpaper change, so the toast is shown only when this
      // activity asked for the change.
      if (wallpaperRequested) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperRequested = false;
      }
    }
  }
}
