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
 * Main index class for the gallery
 *
 */
public class Gallery23551 extends AndromoActivity implements ItemClickListener {

	// static flags
	private static boolean shareEnabled = true;
	/**
	 * Evaluated once when the class loads, and shared by the adapter's static holders.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

	int themeId = -1;
	PhotoAdapter adapter;
	private int selectedIndex = -1;
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	int requestCode;
	private int pendingPosition;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private int itemSize = 0;
    private int spanCount = 0;
    private int layoutType = 1;


    /**
	 * Copies a image file resource from the assets to the device's
	 * public Pictures directory.
	 * @param assetIndex asset index
	 * @param wallpaper true if file is for wallpaper purposes
	 * @return the output file uri, or null if the asset path is empty or the copy fails
	 */
	private Uri copyAssetToPictures(int assetIndex, boolean wallpaper) {

		// input path, get file name and extension
		String assetPath = getAssetPath(assetIndex);
		if (assetPath == "")
			return null;

		Uri inputUri = Uri.parse(assetPath);
		if (inputUri == null)
			return null;

		String inputLastName = inputUri.getLastPathSegment();
		// The extension keeps its leading dot, so "a.png" gives ".png".
		String inputExt = inputLastName.substring(inputLastName.lastIndexOf("."));

		String outputName = inputLastName;
		String outputExt = inputExt;

		// determine output name and extension based on wallpaper or not
		if (wallpaper) {
			// Every wallpaper copy is named "wallpaper" plus the extension, and buildUniqueFileUri
			// adds a number when that name is already taken.
			outputName  = "wallpaper";

			if (inputLastName != null && !"".equals(inputLastName)) {
				// grab output extension as input extension
				outputExt = inputLastName.substring(inputLastName.lastIndexOf("."));
			} else {
				outputExt = ".jpg";
			}
		} else {
			if (inputLastName == null || "".equals(inputLastName)) {
				outputName = "image";
				outputExt = ".jpg";
			}
		}

		// build output uri with desired name and extension, using appropriate
		// strategy depending on API version
		File outputDirectory;
		// The public Pictures directory API exists from API 8. Older builds compose the same
		// location by hand, and both use the app's subfolder.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			outputDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Design");
		} else {
			outputDirectory = new File(
					Environment.getExternalStorageDirectory() +
					File.separator + "Pictures" +
					File.separator + "Small Kitchen Design"
					);
		}

		// create output directory if it doesn't already exist
		if (!outputDirectory.exists()) {
			outputDirectory.mkdirs();
		}

		// get output uri and file based on directory and output name/ext
		String outputFilePath = outputDirectory.getAbsolutePath();

		// build a unique file uri
		if (outputFilePath != null) {
			outputFilePath = buildUniqueFileUri(outputFilePath, outputName, outputExt);
		}

		// get uri object if path is not null
		Uri outputFileUri = null;
		if (outputFilePath != null) {
			// got a uri and path, so work on writing the file
			outputFileUri = Uri.parse(outputFilePath);
		}

		// convert to a file object if we have a valid uri
		File outputFile = null;
		if (outputFileUri != null) {
			outputFile = new File(outputFileUri.getPath());
		}

		// write the asset to the destination file
		if (outputFile != null) {
			try {
				// open asset file descriptor
				AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);

				// write to external storage directory
				copyAssetToFile(fd, outputFile);

				// notify index system of new media on device
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				// The scan should give the copied file a MediaStore row. applyWallpaper queries
				// MediaStore by path right after this returns and inserts a row itself if the scan
				// has not finished.
				mediaScanIntent.setData(outputFileUri);
				this.sendBroadcast(mediaScanIntent);

			} catch (IOException ex) {
				// A failed copy is logged and null is returned, as the file may be missing or partial.
				ex.printStackTrace();
				return null;
			}
		}

		// return output file URI
		return outputFileUri;
	}

	/**
	 * Builds a unique file name based on the input file name and extension. The file name will be filename+extension
	 * if not already in use, otherwise it will be filename{index}+extension where the filename portion starts
	 * with 1 and increments by 1 until unused in the specified directory.
	 * @param directory the directory where the file will be placed
	 * @param fileName the first part of the file name
	 * @param extension the file extension, including period, e.g. ".jpg"
	 * @return the file uri string of the unique file name
	 */
	private static String buildUniqueFileUri(String directory, String fileName, String extension) {

		// assume unique name
		String outputName = fileName + extension;
		File outputFile = new File(directory, outputName);

		// try incrementing file name extensions until it is not in use
		if (outputFile.exists()) {
			// Try numbered names until one is free, e.g. wallpaper.jpg, then wallpaper1.jpg,
			// wallpaper2.jpg.
			int i = 0;
			while (outputFile.exists()) {
				i++;
				outputName = fileName + i + extension;
				outputFile = new File(directory, outputName);
			}
		}

		// return output uri string based on path and new file name
		return "file://" + directory + File.separator + outputName;
	}

	private static void copyAssetToFile(AssetFileDescriptor fd, File outputFile) throws IOException {

		// get input stream for the asset
		InputStream in = null;
		OutputStream out = null;
		try {

			// read input bytes and write to file
			byte[] buffer = new byte[8 * 1024];
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(outputFile));

			// copy the input stream to the output file
			int i = 0;
			// Copy in 8 KiB chunks until read returns -1 at end of stream.
			while ((i = in.read(buffer)) != -1) {
				out.write(buffer, 0, i);
			}

		} catch (IOException e) {
			e.printStackTrace();
			// The exception is rethrown after logging, so the caller sees the failure and skips
			// the media scan.
			throw e;

		} finally {

			// close input stream and output file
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

	/**
	 * Applies a wallpaper to the device based on the index file at the specified index.
	 * @param assetIndex the index of the image file to set as the wallpaper
	 */
	@SuppressWarnings("deprecation")
	private void applyWallpaper(int assetIndex) {

		// only do action if enabled
		if (!wallpaperEnabled) {
			return;
		}

		// pre 2.3 - legacy method of fullscreen wallpaper
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {

			String assetPath = getAssetPath(assetIndex);
			if (assetPath != "") {
				try {
					// read input stream from asset file and set as wallpaper
					this.wallpaperPending = true;
					AssetManager assetManager = getResources().getAssets();
					InputStream inputStream = assetManager.open(assetPath);
					WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
					try {
						wallpaperManager.setStream(inputStream);
					} finally {
						inputStream.close();
					}
					this.getActivityTitleForAnalytics();

				} catch (IOException e) {
					this.wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
			return;
		}

		// otherwise we need to write the wallpaper file to the SD card
		if (wallpaperEnabled) {

			// get the file path
			String assetPath = getAssetPath(assetIndex);
			if (assetPath == "")
				return;

			// write the file
			Uri uri = copyAssetToPictures(assetIndex, wallpaperEnabled);
			if (uri == null) {
				Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				return;
			}
			File imageFile = new File(uri.getPath());

			// get the contents id and
			// convert the file path to an intent
			String path = imageFile.getAbsolutePath();
			Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.ImageColumns._ID },
					MediaStore.Images.ImageColumns.DATA + "=? ",
					new String[] { path }, null);

			// determine whether the device already knows of the file
			Uri contentUri = null;
			// Reuse the existing MediaStore row for this path if there is one. Otherwise insert
			// one, but only if the copy actually produced the file. If neither happens, contentUri
			// stays null and nothing is shown.
			if (cursor != null && cursor.moveToFirst()) {
				int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
				contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

				// if we can't find an entry for the file, insert one
			} else if (imageFile.exists()) {
				ContentValues values = new ContentValues();
				values.put(MediaStore.MediaColumns.DATA, path);
				contentUri = getContentResolver().insert(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			}
			if (cursor != null) {
				cursor.close();
			}

			// continue with intent if file details were found
			if (contentUri != null) {
				// ATTACH_DATA on the content URI lets the user pick which app sets the wallpaper.
				// The grant flags let that app open the URI.
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.setDataAndType(contentUri, "image/*");
				intent.putExtra("mimeType", "image/*");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
						| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

				// wrap in a chooser
				String chooserTitle = getString(R.string.set_as_chooser_title);
				Intent chooserIntent = Intent.createChooser(intent, chooserTitle);

				// start the chooser in a new task
				chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// start the intent
				this.getActivityTitleForAnalytics();
				try {
					this.startActivity(chooserIntent);

				} catch (ActivityNotFoundException ex) {

					// no activity to handle attach data intent, so use
					// the fallback or the legacy method
					if (WallpaperSupport.hasFallback()) {

						WallpaperSupport.showFallback(this);

					} else {

						try {
							// use the legacy approach
							if (assetPath != "") {
								try {
									// read input stream from asset file and set as wallpaper
									this.wallpaperPending = true;
									AssetManager assetManager = getResources().getAssets();
									InputStream inputStream = assetManager.open(assetPath);
									WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
									try {
										wallpaperManager.setStream(inputStream);
									} finally {
										inputStream.close();
									}
									this.getActivityTitleForAnalytics();

								} catch (IOException e) {
									this.wallpaperPending = false;
									Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
								}
							}

						} catch (NullPointerException npe) {
							// swallowed
						}
					}
				}
			}
		}

	}

	@Override
	public final void onItemClick(int index) {

		// navigate full-screen mode
		try {
			// The content activity is resolved by name at runtime. If the class is missing, the
			// tap does nothing.
			String contentClassName = "small.kitchen.design.Gallery23551_Content";
			Class contentClass = Class.forName(contentClassName);
			Intent contentIntent = new Intent(this, contentClass);
			// CLEAR_TOP reuses an existing content activity instead of stacking a new one, and
			// index_position tells it which photo to show.
			contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			contentIntent.putExtra("index_position", index);
			Navigator.launch(this, contentIntent);

		} catch (ClassNotFoundException cnfe) {
			// ignored
		}
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery23551_activity_title);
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
	public String[] getParentClassNamesArray(){
		return(getResources().getStringArray(R.array.activity_000_classes));
	}

	private String getAssetPath(int index) {

		// get the file path
		String path = "";
		String[] files = getResources().getStringArray(R.array.Gallery23551_photo_files);
		if (!files[index].equals("")) {
			// An empty entry gives "", which every caller checks before using the path.
			path = "Gallery23551/gallery_272284_182190_23551" + "/" + files[index];
		}

		return path;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return (parentChecker.isReachable(this, "material"));
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		// get the selected photo index from the menu item ID
		int selectedIndex = item.getItemId();
		// The item id carries the adapter position set in onCreateContextMenu. NO_POSITION means the
		// holder had no position when the menu was built.
		if (selectedIndex == RecyclerView.NO_POSITION)
			return super.onContextItemSelected(item);

		// handle the menu item based on the group
		switch (item.getGroupId()) {

		// wallpaper context menu item
		case 1:
			if (wallpaperEnabled) {
				// Store the request code and position before asking for permission, so that
				// onRequestPermissionsResult can resume with the same photo.
				this.requestCode = 2;
				this.pendingPosition = selectedIndex;
				if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						String rationale = getString(R.string.file_save_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public final void onClick(DialogInterface dialogInterface, int i) {

								// only accept positive responses
								if (i != DialogInterface.BUTTON_POSITIVE)
									return;

								ActivityCompat.requestPermissions(Gallery23551.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery23551.this.requestCode);
							}
						};
						new android.support.v7.app.AlertDialog.Builder(this)
								.setMessage(rationale)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.create()
								.show();

					} else {
						// This literal must equal the requestCode stored above and the case
						// handled in onRequestPermissionsResult.
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
					}

					return true;

				}

				// we have permission so continue with the set wallpaper methods
				applyWallpaper(this.pendingPosition);
			}
			return true;

		case 2:
			return true;

		// share context menu item
		case 3:
			if (shareEnabled) {

				// create and validate the intent(s)
				Intent shareIntent = null;
				if (shareEnabled) {
					shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/jpeg");
					String assetPath = getAssetPath(selectedIndex);
					if (assetPath != "") {
						// Assets are not files, so the share target gets a content URI served by
						// the app's asset provider, made from the asset path.
						assetPath = "content://mqd.small.kitchen.design.provider.FileAssetProvider/" + assetPath;
						shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(assetPath));
						String chooserTitle = getString(R.string.share_using);
						shareIntent = Intent.createChooser(shareIntent, chooserTitle);
					} else {
						shareIntent = null;
					}
				}

				// fire the intent if we have one
				if (shareIntent != null) {
					startActivity(shareIntent);
					return true;
				}
			}
			return true;
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// register interest in wallpaper changes so we can notify the user
		// when a wallpaper changes successfully
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy. Both calls must stay in this pairing, or
		// the receiver leaks or the unregister call throws.
		registerReceiver(wallpaperReceiver, filter);

		// get default theme id
		if (this.themeId == -1) {
			this.themeId = ActivityIntents.getThemeId(this);
		}

		// set toolbar title
		setToolbarTitle(R.string.Gallery23551_activity_title);

		// setup recycler view
        this.recyclerView = (RecyclerView)findViewById(R.id.recycler);
        if (this.recyclerView != null) {

			// get a third of the width and height
			// take the lesser of the two dimensions and use it as the width/height
			// for views
			Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			int displayWidth = display.getWidth();
			int displayHeight = display.getHeight();
			// A third of the shorter side, so the size is the same in portrait and landscape. For
			// 1080x1920 this is min(360, 640) = 360.
			int thumbnailSize = Math.min(displayWidth / 3, displayHeight / 3);

			// determine the number of spans by the number of sections that will fit into the screen
			this.spanCount = displayWidth / thumbnailSize;
			// Round the span count up so no cell is wider than thumbnailSize. On a 1920x1080
			// display thumbnailSize is 360 and 1920/360 = 5.33, so spanCount becomes 6 and
			// itemSize is 1920/6 = 320. On 1080x1920 the division is exactly 3, so spanCount stays
			// 3 and itemSize is 360.
			if (this.spanCount < (double)displayWidth / (double)thumbnailSize)
				this.spanCount++;

			// set the size to the width of the display and calculated span width
			this.itemSize = displayWidth / spanCount;

	        // Every item has the same fixed size, so the adapter contents do not change the
	        // RecyclerView's size.
	        this.recyclerView.setHasFixedSize(true);
	        switch (this.layoutType) {
		        case 0:
		        	this.recyclerView.setLayoutManager(this.layoutManager = new LinearLayoutManager(this));
		        	break;
		        case 1:
		        	this.recyclerView.setLayoutManager(this.layoutManager = new GridLayoutManager(this, this.spanCount));
		        	break;
		        default:
		        	this.recyclerView.setLayoutManager(this.layoutManager = new LinearLayoutManager(this));
		        	break;
	        }
	        this.adapter = new PhotoAdapter(this, this.itemSize, this);
	        if (this.layoutType == 1) {
		        // Spacing is added only in grid mode, where the span count above applies.
		        GridSpacingDecoration spacing = new GridSpacingDecoration(this, 4f);
		        this.recyclerView.addItemDecoration(spacing);
	        }
	        this.recyclerView.setAdapter(this.adapter);
        }

        // grab the ad layout and load an ad into it
        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// grab the ad layout and load an ad into it
        LinearLayout gridAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, gridAdLayout);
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
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2 :
			// Only a grant resumes the wallpaper action. A denial or an empty result does nothing.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				applyWallpaper(this.pendingPosition);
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
		setContentView(R.layout.photo_index_main);
	}

	/**
	 * A static RecyclerView.Adapter implementation for thumbnails
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

		@SuppressWarnings("unused")
		private final LayoutInflater inflater;
		private ItemClickListener listener;
		private ImageLoader imageCache = null;
		private int itemSize;
		int photoFilesArrayId = R.array.Gallery23551_photo_index_files;
		String[] photoFiles;
		Resources resources;

		public PhotoAdapter(Context context, int itemSize, ItemClickListener clickListener) {
			this.inflater = LayoutInflater.from(context);
			this.imageCache = ImageLoader.getInstance(context);

			// get photo files from string array resource with key photoFilesArrayId
			this.resources = context.getResources();
			this.photoFiles = resources.getStringArray(photoFilesArrayId);
			this.itemSize = itemSize;
			this.listener = clickListener;
		}

		@Override
        public final int getItemCount(){
            return this.photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position){
        	ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
        	if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
        		// This prefix must match the one in getAssetPath. Positions from this adapter,
        		// which reads the photo_index_files array, are later resolved through the
        		// photo_files array, so the two arrays must stay aligned by index.
        		String photoPath = "Gallery23551/gallery_272284_182190_23551/" + this.photoFiles[position];
	        	ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, photoPath);
	        	// The tag marks the path the view is waiting for. It is cleared when a cached
	        	// drawable can be applied immediately.
	        	thumbnailHolder.thumbnail.setTag(photoPath);
				BitmapDrawable drawable = this.imageCache.loadDrawable(photoPath, task);
				if (drawable != null) {
					thumbnailHolder.thumbnail.setImageDrawable(drawable);
					thumbnailHolder.thumbnail.setTag(null);
				}
        	}
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        	LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        	View view = inflater.inflate(R.layout.index_grid_entry, viewGroup, false);
        	return new ThumbnailHolder(view, itemSize, listener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public ThumbnailHolder(View itemView, int itemSize, ItemClickListener clickListener) {
                super(itemView);
                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // Long-press menus are attached only when at least one menu action is enabled.
                if (wallpaperEnabled || shareEnabled) {
                	itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                	this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
                }
            }

			@Override
			public final void onClick(View view) {
				if (this.clickListener != null) {
					// The position may be -1 if the item is pending layout, and it is passed on
					// unchanged.
					int position = getAdapterPosition();
					this.clickListener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextInfo) {
				int selectedIndex = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, selectedIndex, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, selectedIndex, 0, R.string.photo_context_menu_share);
				}
			}
        }
	}

	/**
	 * Internal broadcast receiver used to notify user when wallpaper updates successfully
	 *
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		@Override
		public final void onReceive(Context context, Intent intent) {
			// The toast is shown only for a change this activity started, and the flag is cleared
			// so it shows once.
			if (wallpaperPending) {
				Toast toast = Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG);
				toast.show();
				wallpaperPending = false;
			}
		}
	}
}
