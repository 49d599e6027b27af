/*
 * Shows the gallery's packaged photo assets as square thumbnails in a grid, opens a detail screen
 * when one is tapped, and offers wallpaper and share actions from a long-press context menu.
 * onCreate sizes the thumbnails from the display and builds PhotoAdapter, whose ThumbnailHolder
 * sends taps to onItemClick and builds a context menu where the item id is the adapter position
 * and the group id picks the action. For wallpaper, onContextItemSelected first secures storage
 * permission, directly or through onRequestPermissionsResult, then calls applyWallpaper.
 * applyWallpaper copies the asset to the pictures folder, finds or adds it in the media store and
 * opens a chooser, or sets the stream directly. The wallpaperPending flag is shared between the
 * direct-set code and WallpaperReceiver, so the success toast appears only for a change started
 * here.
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

/***********************************************************
 * Gallery39496
 ***********************************************************
 * Photo index: shows the gallery thumbnails in a grid and
 * offers wallpaper and share actions in a context menu.
 **********************************************************/
public class Gallery39496 extends AndromoActivity implements ItemClickListener {

  /*************************************************
   * class Gallery39496  static fields
   ************************************************/
   private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
   /**
    * Both flags are static so that the static nested ThumbnailHolder can read them when it decides
    * whether to attach and fill a context menu; wallpaperEnabled is computed once, when the class
    * loads.
    */
   private static boolean shareEnabled = true;
  /*************************************************
   * class Gallery39496  static helpers
   ************************************************/
  // Static helper to determine which (if any) reachability list to use for navigating "up"
  private static ParentReachabilityChecker navHelper = new ParentReachabilityChecker();
  /*************************************************
   * Gallery39496 Non-Static Members
   ************************************************/
   PhotoAdapter adapter;
   protected RecyclerView recyclerView;
   protected RecyclerView.LayoutManager layoutManager;

   /**
    * The permission result callback receives only the request code, so the chosen photo's position
    * is stored here before asking, and onRequestPermissionsResult resumes applyWallpaper with
    * pendingPosition.
    */
   int pendingRequestCode;
   private int pendingPosition;

   // Fields used in the photo index layout 
  int themeId = -1; // not set yet

  private int selectedIndex = -1;

  /**
   * Set to true just before a direct WallpaperManager.setStream call, and reset on IOException or
   * once the receiver has shown its toast; the chooser path never sets it, so a wallpaper set
   * through the chooser shows no toast from here.
   */
  private boolean wallpaperPending = false;

  /* Wallpaper Receiver Class */
  private final class WallpaperReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {

      // Only a change this activity started is confirmed; clearing the flag stops later wallpaper
      // changes made elsewhere from showing the toast again.
      if (wallpaperPending) {
        Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        wallpaperPending = false;
      }
    }
  }

  /**
   * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired, or
   * unregistering throws or the receiver outlives the activity.
   */
  private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
  /**
   * Both are zero until onCreate computes them, and are only set when the layout has a recycler
   * view.
   */
  private int thumbSize = 0;
  private int columnCount = 0;

  // Layout type
  private int layoutType = 1; // 0 for linear, 1 for grid

  /*************************************************
   * onCreate()
   *   Android Activity Lifecycle Method
   ************************************************/
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Wallpaper change receiver, confirms a wallpaper that was set from here
      IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
      // Registered before any view lookup, so it exists even when the layout has no recycler and
      // no adapter is made.
      registerReceiver(wallpaperReceiver, filter);

      // -1 marks the theme id as not yet set. Only then is it read through ActivityIntents.
      if(themeId == -1) { //if themeId hasn't been set, make it so
          themeId = ActivityIntents.getThemeId(this);
      }

          // Set the title appropriately
          setToolbarTitle(R.string.Gallery39496_activity_title);

           recyclerView = (RecyclerView)findViewById(R.id.recycler);

          // Without a recycler view in the layout, adapter, layoutManager, thumbSize and
          // columnCount keep their defaults and only the ad is loaded.
          if (recyclerView != null) {
              //Determines the width of this view
              Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
              // Thumbnail size: a third of the shorter screen side, then stretched to fill the columns
              int w = (display.getWidth() / 3);
              int h = (display.getHeight() / 3);

              thumbSize = ((w < h) ? w : h);
              // Example on a 1000x1800 display: w=333 and h=600 give thumbSize 333; 1000/333 is 3,
              // but 1000/333.0 is about 3.003, so the check below raises columnCount to 4.
              columnCount = display.getWidth() / thumbSize;

              // Rounding the column count up whenever the division left a remainder makes the
              // columns cover the full width instead of leaving a gap; on a 1080x1920 display
              // w=360, columnCount 3 and 3.0, so nothing changes.
              if (columnCount < display.getWidth() / (double) thumbSize) {
                  columnCount++;
              }

              // Recomputing from the rounded-up count shrinks the thumbnails to fit; in the
              // 1000-pixel example thumbSize becomes 1000/4 = 250, and on a 1920x1080 landscape
              // display 360 becomes 1920/6 = 320.
              thumbSize = display.getWidth() / columnCount;

              recyclerView.setHasFixedSize(true);

              // layoutType is fixed at 1 here, so the grid branch runs; any value other than 0 or
              // 1 falls back to a single-column list.
              switch (layoutType) {
                  case 0: layoutManager = new LinearLayoutManager(this);
                          break;
                  case 1: layoutManager = new GridLayoutManager(this, columnCount);
                          break;
                  default: layoutManager = new LinearLayoutManager(this);
              }
              recyclerView.setLayoutManager(layoutManager);
              adapter = new PhotoAdapter(this, thumbSize, this);

              // Spacing between cells is added only for the grid, matching the layout manager
              // chosen above.
              if (layoutType == 1){
                  recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
              }

              recyclerView.setAdapter(adapter);
          }
          // The ad is requested whether or not the recycler view was found.
          AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * assetPath()
   *   Returns the asset path of the photo at the given position,
   *     or an empty string if it has no file
   */
   private String assetPath(int position){
      // Reads the full-size photo array on each call, while PhotoAdapter counts and draws entries
      // of a separate thumbnail array; positions from the adapter index this array, so both arrays
      // must line up entry for entry or a position can fall outside it.
      String[] paths = getResources().getStringArray(R.array.Gallery39496_photo_files);
      if(!paths[position].equals("")){
         // The result is relative to the assets root, the form AssetManager.open and openFd expect
         // and the form appended to the share URI.
         return "Gallery39496" + "/" + "gallery_272284_182190_39496" + "/" + paths[position];
      } else {
         return "";
      }
   }

  /**
   * applyWallpaper()
   *  Sets the photo at the given position as wallpaper,
   *  through a chooser where available
   */
  private void applyWallpaper(int position){
    // Uses the chooser route on Gingerbread and later, or when WallpaperSupport asks for it; the
    // else-if branch below runs only on older builds when no chooser is preferred.
    if(wallpaperEnabled){
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD
              || WallpaperSupport.prefersChooser() )
      {
        String path = assetPath(position);
        if (path != "") {

          // Get an Intent to launch the "Set Wallpaper" dialog
          final Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);

          // Copy the asset to the pictures folder and find it in the media store
          final Uri copyUri = copyAssetToPictures(position, wallpaperEnabled);
          // copyAssetToPictures returns null when the asset could not be copied, which ends the
          // action here with a failure toast.
          if (copyUri == null) {
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            return;
          }
          final File file = new File(copyUri.getPath());
          final String absolutePath = file.getAbsolutePath();
          Uri imageUri = null;
          // Looks for a media store row whose DATA equals the copy's path; when one is found, its
          // id is turned into a content URI that other apps can open.
          final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                  new String[]{MediaStore.Images.Media._ID},
                  MediaStore.Images.Media.DATA + "=? ",
                  new String[]{absolutePath}, null);
          if(cursor != null && cursor.moveToFirst()){
            final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
          } else if(file.exists()){
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DATA, absolutePath);
            imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
          }
          // The cursor is closed whichever way the URI was found.
          if (cursor != null) {
            cursor.close();
          }

          // When neither the lookup nor the insert produced a URI, the method ends without
          // launching anything or showing a message.
          if (imageUri != null) {

            // set the media content to ready-for-wallpaper
            attachIntent.setDataAndType(imageUri, "image/*");
            attachIntent.putExtra("mimeType", "image/*");
            // let the receiving app read and write the image
            attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            // Use this as the title text in the chooser.
            String chooserTitle = getString(R.string.set_as_chooser_title);
            Intent chooser = Intent.createChooser(attachIntent, chooserTitle);
            // The chooser is started with NEW_TASK, so the picked app runs in its own task.
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            getActivityTitleForAnalytics();
            try {
              startActivity( chooser);
            } catch (ActivityNotFoundException e) {
              // Reached when no app can handle the chooser; WallpaperSupport's fallback is used
              // when it has one, otherwise the asset is set directly.
              if(WallpaperSupport.hasFallback() ){
                WallpaperSupport.showFallback(this);
              } else {
                  // No chooser available: set the wallpaper directly from the asset
                  try {
                      if (path != "") {
                          try {
                              // The flag is raised before setStream so the wallpaper-changed
                              // broadcast that follows finds it set and shows the success toast.
                              wallpaperPending = true;
                              InputStream imageStream = getResources().getAssets().open(path);
                              try {
                                  WallpaperManager.getInstance(this).setStream(imageStream);
                              } finally {
                                  imageStream.close();
                              }
                              getActivityTitleForAnalytics();
                          } catch (IOException e2) {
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
      } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ) {
        // Older builds skip the copy and media store steps and stream the asset straight into
        // WallpaperManager, writing no file.
        String path = assetPath(position);
        if (path != "") {
          try {
            wallpaperPending = true;
            InputStream imageStream = getResources().getAssets().open(path);
            try {
              WallpaperManager.getInstance(this).setStream(imageStream);
            } finally {
              imageStream.close();
            }
            getActivityTitleForAnalytics();
          } catch (IOException e) {
            wallpaperPending = false;
            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
          }
        }
      }
    }
  }

  /** PERMISSIONS **/

  /**
   * copyAssetToPictures()
   *   Copies the photo at the given position into the public pictures
   *   folder and returns the file URI of the copy
   */
  private Uri copyAssetToPictures(final int position, boolean forWallpaper) {

    String path = assetPath(position);
    Uri fileUri = null;

    if (path != "") {

      Uri assetUri = Uri.parse(path);

      if (assetUri != null) {
        File destination = null;
        String fileName = assetUri.getLastPathSegment();
        // With forWallpaper, the copy is named "wallpaper" plus the asset's extension, so
        // "photo.png" becomes "wallpaper.png". Otherwise the asset's own file name is kept.
        String defaultFileName = (forWallpaper ? "wallpaper" : "image");
        // The extension keeps its leading dot, so it can be appended directly to a bare file name.
        String extension = fileName.substring(fileName.lastIndexOf("."));

        if (fileName == null || "".equals(fileName)) {
          fileName = defaultFileName;
          extension = ".jpg";
        } else if (forWallpaper) {
          extension = fileName.substring(fileName.lastIndexOf("."));
          fileName = defaultFileName;
        }

        File pictdir;

        // save picture to a permanent location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
          // Newer builds ask for the public Pictures directory; older ones build the same Pictures
          // path under external storage by hand, and both then add a fixed subfolder.
          pictdir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                  File.separator + "Small Kitchen Design");
        } else {
          pictdir = new File(Environment.getExternalStorageDirectory()
                  + File.separator + "Pictures"
                  + File.separator + "Small Kitchen Design");
        }
        if (!pictdir.exists()) {
          // If the folders cannot be created, opening the output stream later throws, and the
          // IOException handler below returns null.
          pictdir.mkdirs(); // create folders where they don't exist
        }

        // Unique file name
        String fileUrl = pictdir.getAbsolutePath();
        if (fileUrl != null) {
          // Each call picks a free name, so every wallpaper set from here leaves a new file beside
          // the earlier ones.
          fileUrl = uniqueFileUrl(fileUrl, fileName, extension);
        }

        if (fileUrl != null) {
          fileUri = Uri.parse(fileUrl);
          if (fileUri != null) {
            destination = new File(fileUri.getPath());
          }
        }

        if (destination != null) {
          // After the copy, a media scanner broadcast asks for the file to be indexed; because
          // indexing happens later, applyWallpaper also inserts a media store row itself.
          try {
            // openFd works only for assets stored uncompressed in the package. Any IOException
            // here is logged and null is returned.
            copyStream(getResources().getAssets().openFd(path), destination);

            // notifying the scanner to pick the file
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));

          } catch (IOException e) {
            e.printStackTrace();
            // Returning null makes applyWallpaper show the failure toast instead of opening the
            // chooser.
            return null;
          }
        }
      }
    }
    return fileUri;
  }

  private static String uniqueFileUrl(String parent, String fileName, String extension) {
    String uniqueFileName = fileName + extension;
    File candidate = new File(parent, uniqueFileName);
    int fileNumber = 0;

    while (candidate.exists()) {
      uniqueFileName = fileName + (++fileNumber) + extension;
      candidate = new File(parent, uniqueFileName);
    }
    return "file://" + parent + File.separator + uniqueFileName;
  }

  /**
   * Copies in 8 KB chunks until read returns -1, then closes both streams in finally; any
   * IOException is printed and rethrown so copyAssetToPictures can return null.
   */
  private static void copyStream(AssetFileDescriptor input, File destination) throws IOException {
    InputStream inputStream = null;
    OutputStream outputStream = null;

    try {
      byte[] buffer = new byte[8192];

      // createInputStream reads only the asset's own byte range described by the descriptor.
      inputStream = new BufferedInputStream(input.createInputStream());
      outputStream = new BufferedOutputStream(new FileOutputStream(destination));

      int readBytes = 0;

      while ((readBytes = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, readBytes);
      }
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      try {
        if (inputStream != null) {
          inputStream.close();
          inputStream = null;
        }
        if(outputStream != null){
          // Closing the buffered output stream flushes its last buffered bytes to the file, so the
          // copy is complete only after this close.
          outputStream.close();
          outputStream = null;
        }
      } catch (IOException e) {
        e.printStackTrace();
        throw e;
      }
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Code 2 is the code used by both permission requests in onContextItemSelected; only the first
    // result is checked because a single permission is requested, and on denial nothing is done.
    switch (requestCode) {
      case 2: { // wallpaper permission granted.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          applyWallpaper(pendingPosition);
        }
        return;
      }
      default: { super.onRequestPermissionsResult(requestCode, permissions, grantResults); }
    }
  }
   /*************************************************
   * onResume()
   *   Android Activity Lifecycle Method
   ************************************************/
    @Override
    protected void onResume()
    {
       super.onResume();
    }


   /*************************************************
   * onPause()
   *   Android Activity Lifecycle Method
   ************************************************/
    @Override
    protected void onPause()
    {
       super.onPause();
    }

  /*************************************************
   * onDestroy()
   *   Android Activity Lifecycle Method
   ************************************************/
   @Override
   public void onDestroy()
   {
      super.onDestroy();
      // Pairs with the registration in onCreate.
      unregisterReceiver(wallpaperReceiver);  // Don't leak here
   }

   @Override
   protected void onStart(){
      super.onStart();
   }

   @Override
   protected void onStop(){
      super.onStop();

   }

  @Override
  public final void onItemClick(int pos)
  {

    // Display a new Intent to view content behind the selected thumbnail.
    Class contentClass = null;
    try {
      // The content activity is looked up by name at run time; if that class is absent, the tap
      // silently does nothing.
      contentClass = Class.forName("small.kitchen.design.Gallery39496_Content");
      Intent contentIntent = new Intent(this, contentClass);
      contentIntent.addFlags(
              Intent.FLAG_ACTIVITY_CLEAR_TOP
      );
      // The detail screen receives the tapped position under "index_position"; CLEAR_TOP removes
      // activities above an existing instance of it.
      contentIntent.putExtra("index_position", pos);

      Navigator.launch(this, contentIntent);  // starts the content activity
    } catch (ClassNotFoundException e) {
        /* leave blank */
    }
  }

  /*************************************************
   * AndromoActivity methods
   ************************************************/
  @Override
  protected String getActivityTypeForAnalytics() {
    return "Photo Index";
  }

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Gallery39496_activity_title);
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
  protected boolean isToolbarEnabled() {
    return true;
  }

  /*************************************************
   * Andromo metadata overrides
   ************************************************/
  @Override
  protected void setContentView(){
    setContentView(R.layout.photo_index_main);
  }
  @Override
  protected boolean isDetailActivity(){
    return false;
  }

   /*************************************************
   * getHandleCustomWindowColor()
   * Override this to set if the activity
   * sets its own custom window color
   ************************************************/
   @Override
   protected boolean getHandleCustomWindowColor(){
      return false;
   }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    // Ads that were previously disabled can now be loaded.
    AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
  }

  /**
   * Static, so it keeps no implicit reference to the activity; clicks reach the activity only
   * through the listener passed in.
   */
  public static final class PhotoAdapter extends RecyclerView.Adapter
  {
      private final LayoutInflater inflater;
      Resources resources = null;
      private ImageLoader imageLoader = null;
      private int thumbSize;
      private ItemClickListener clickListener;
      String[] photoFiles = null;
      /**
       * Points at the thumbnail list, not the full-size list that assetPath reads; getItemCount is
       * this array's length.
       */
      int arrayResId = R.array.Gallery39496_photo_index_files;

      public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener){

          inflater = LayoutInflater.from(context);
          imageLoader = ImageLoader.getInstance(context);
          resources = context.getResources();

          photoFiles = resources.getStringArray(arrayResId);
          this.thumbSize = thumbSize;
          this.clickListener = listener;
      }

      @Override
      public final int getItemCount() {
          return photoFiles.length;
      }

      @Override
      public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {

          ThumbnailHolder holder = (ThumbnailHolder) vh;

          if (holder != null && holder.thumbnail != null) {

              // Built with the same folder prefix as assetPath, but from the thumbnail list.
              String image = "Gallery39496/gallery_272284_182190_39496" + "/" + photoFiles[position];

              ImageLoadTask task = new ImageLoadTask(holder.thumbnail, image);
              holder.thumbnail.setTag(image);

              BitmapDrawable cachedImage;
              // A non-null drawable is shown at once and the path tag cleared; with null, this
              // method does nothing more and display is left to the task handed to loadDrawable.
              cachedImage = imageLoader.loadDrawable(image, task);
              if(cachedImage != null) {
                  holder.thumbnail.setImageDrawable(cachedImage);
                  holder.thumbnail.setTag(null);
              }
          }
      }

      @Override
      public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

          // Each new holder gets a fresh row view, sized by ThumbnailHolder to the computed
          // thumbnail size.
          View thumbView = LayoutInflater.from(viewGroup.getContext())
                  .inflate(R.layout.index_grid_entry, viewGroup, false);

          return new ThumbnailHolder(thumbView, thumbSize, clickListener);
      }

      public static final class ThumbnailHolder extends RecyclerView.ViewHolder
              implements View.OnClickListener, View.OnCreateContextMenuListener {

          private ItemClickListener listener;
          ImageView thumbnail = null;

          public ThumbnailHolder(View itemView, int thumbSize, ItemClickListener listener) {
              super(itemView);

              this.listener = listener;

              itemView.setOnClickListener(this);

              // The context menu listener is attached only when at least one action is enabled, so
              // a long press on a view without it opens no menu.
              if (wallpaperEnabled || shareEnabled) {
                  itemView.setOnCreateContextMenuListener(this);
              }

             thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
              if (thumbnail != null) {
                  // Forces the thumbnail into a thumbSize square, so with the width computed in
                  // onCreate the columns fill the screen.
                  thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
              }

          }

          @Override
          public final void onClick(View v) {
              if(listener != null){
                  // The position can be NO_POSITION (-1) while the adapter is updating; it is
                  // passed on as is.
                  int position = getAdapterPosition();
                  listener.onItemClick(position);
              }
          }

          @Override
          public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
              // The adapter position becomes each item's id and the group id selects the action (1
              // wallpaper, 3 share); onContextItemSelected decodes both.
              int pos = getAdapterPosition();
              menu.setHeaderTitle(R.string.photo_context_menu_title);
              if (wallpaperEnabled) {
                  menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
              }

              if (shareEnabled) {
                  menu.add(3, pos, 0, R.string.photo_context_menu_share);
              }
          }
      }
  }

  /*************************************************
   * Activity methods
   ************************************************/

  @Override
  public void onBackPressed() {
      super.onBackPressed();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu){
      return super.onCreateOptionsMenu(menu);
  }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id is the adapter position set in onCreateContextMenu. NO_POSITION means the
        // holder had no position when the menu was built, so no photo is acted on.
        int pos = item.getItemId();

        if (pos != RecyclerView.NO_POSITION) {
            // Group 1 is wallpaper and group 3 is share; other groups go to the superclass.
            switch (item.getGroupId()) {
                case 1: //wallpaper
                    if (wallpaperEnabled) {
                        // Saved before any permission prompt so the grant callback can apply the
                        // same photo later.
                        pendingRequestCode = 2;
                        pendingPosition = pos;

                        // Check for permission before writing the image to disk
                        if(ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    != PackageManager.PERMISSION_GRANTED ){
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
                                // With the rationale dialog, OK requests the permission using
                                // pendingRequestCode and Cancel only closes it, so the wallpaper
                                // is not set.
                                String rationale = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener choiceListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int whichButton) {
                                        switch(whichButton){
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                ActivityCompat.requestPermissions(Gallery39496.this,
                                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                        pendingRequestCode);
                                                break;
                                            }
                                            case DialogInterface.BUTTON_NEGATIVE: {
                                                break;
                                            }
                                        }
                                    }
                                };

                                // Show the message
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(rationale)
                                        .setPositiveButton(android.R.string.ok, choiceListener)
                                        .setNegativeButton(android.R.string.cancel, choiceListener)
                                        .create().show();

                            } else {
                                // The literal 2 equals pendingRequestCode set above, and both must
                                // match the case in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        2);
                            }
                        }else {
                            // write to disk only if permission has been granted.
                            applyWallpaper(pendingPosition);
                        }
                        // Returns as soon as the request, dialog or wallpaper call is made; with a
                        // pending request the real work happens later in the callback.
                        return true;
                    }
                // Also reached from group 1 when wallpaper is disabled; the break leads to the
                // final return true.
                case 2: // unused group
                    break;
                case 3: //share
                    if (shareEnabled) {

                        Intent shareIntent = null;

                        if (shareEnabled) {

                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");

                            String path = assetPath(pos);
                            if (path != "") {
                                // The content URI carries the asset path, so the receiving app
                                // reads the image through a provider and no copy or storage
                                // permission is needed for sharing.
                                Uri uri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + path);
                                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                                shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path means no share intent, so control goes to
                                // the break and the item still counts as handled.
                                shareIntent = null;
                            }
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    /* default case: if we didn't handle it, someone else will */
                    return super.onContextItemSelected(item);
            }
            // Groups 1, 2 and 3 all end here, reporting the item as handled even when no action
            // was taken.
            return true;
        }

        /* fallback case: if we didn't handle it, someone else will */
        return super.onContextItemSelected(item);
    }

} // End of Gallery39496 Class
