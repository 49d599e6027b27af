/*
 * Shows a scrollable grid of photo thumbnails taken from packaged assets, opens a detail screen
 * when one is tapped, and offers "set as wallpaper" and "share" from a long-press context menu.
 * GalleryAdapter reads one string array for thumbnails, while getAssetPath reads a second array at
 * the same position for the full-size asset. A wallpaper request first goes through the
 * storage-permission check, keeping the position in selectedPosition across the permission dialog,
 * and then reaches setAsWallpaper. setAsWallpaper either streams the asset straight into
 * WallpaperManager or copies it to public Pictures storage, finds or creates its MediaStore row
 * and hands the content URI to a chooser. The wallpaperPending flag is shared with
 * WallpaperReceiver so that a success toast appears only after a direct set made here.
 */
package small.kitchen.design;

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
 * Class to show photo index for the Gallery23553.
 * 
 * Index portion of index/detail pattern.
 * 
 * Makes main activity:    R.layout.photo_index_main
 */
public class Gallery23553 extends AndromoActivity implements ItemClickListener {
	
	/**
	 * Static and read by ThumbnailHolder, so it decides for every row whether the share entry
	 * appears in the context menu.
	 */
	private static boolean canShare = true;
	/**
	 * Evaluated once, when the class is loaded, and then gates the wallpaper menu entry and both
	 * paths in setAsWallpaper.
	 */
	private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperUnsupported();
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

	// theme in use
	int themeId = -1;
	
	GalleryAdapter adapter;
	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;
	/**
	 * Adapter position saved before a permission request so that onRequestPermissionsResult knows
	 * which photo to use once access is granted.
	 */
	private int selectedPosition;

	private int lastIndex = -1;

	/**
	 * Set to true only just before WallpaperManager.setStream and cleared on failure or by
	 * WallpaperReceiver, so wallpaper changes made through the chooser or by other apps show no
	 * toast.
	 */
	private boolean wallpaperPending = false;


	/**
	 * Registered in onCreate and unregistered in onDestroy, so it listens only while this activity
	 * exists.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver(); 
    /**
     * Set to 2 before a wallpaper permission request, and that value is matched by case 2 in
     * onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Computed in onCreate from the display size and passed to GalleryAdapter as the side length
     * of each square thumbnail.
     */
    private int columnWidth = 0;
	private int columnCount = 0;
	
    // layout used for the photo index
    private int layoutMode = LAYOUT_MODE_GRID; 
    /**
     * Compared in the onCreate switch to choose between GridLayoutManager and LinearLayoutManager;
     * any other value falls back to linear.
     */
    private static final int LAYOUT_MODE_GRID 	= 1;
	private static final int LAYOUT_MODE_LINEAR = 0;
	/**
	 * Method copyAssetToGallery - copy a given asset to public
	 * storage and return the Uri as the results.
	 */
	private Uri copyAssetToGallery(int index, boolean isWallpaper) {
		// An empty string here means the photo_files entry for this index is blank, and the method
		// then returns null.
		String assetPath = this.getAssetPath(index);
		String photoBasename = "image";
		String photoExtension = ".jpg";

		if (assetPath != "") {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				File outputFile = null;
				String filename = assetUri.getLastPathSegment();
				// grab basename and extension for file if we can
				photoExtension = filename.substring(filename.lastIndexOf("."));
				String outputUri = null;
				if (isWallpaper) {
					// force our own basename for wallpapers
					if (filename != null && ! "".equals(filename)) {
						photoExtension = filename.substring(filename.lastIndexOf("."));
					} else {
						photoExtension = ".jpg";
					}
					// Wallpaper copies are named "wallpaper" plus the extension, and uniqueFileUri
					// adds a number when that name is already taken.
					photoBasename = "wallpaper";
				} else {
					if (filename != null && ! "".equals(filename)) {
						photoExtension = filename.substring(filename.lastIndexOf("."));
						photoBasename = filename;
					} else {
						// no idea what file type it is, so don't tempt fate.
						photoExtension = ".jpg";
						photoBasename = "image";
					}
				}
				// public directory from API level 8 (Froyo) onwards
				File picturesDirectory;
				// From API 8 the platform's public Pictures directory is used; older devices build
				// the same kind of path under the external storage root by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), 
							File.separator + "Small Kitchen Design");
				} else {
					picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
							File.separator + "Small Kitchen Design");
				}
				// The folder is created before the copy so that FileOutputStream has a parent
				// directory to write into.
				if (! picturesDirectory.exists()) {
					picturesDirectory.mkdirs();
				}			
				String parent = picturesDirectory.getAbsolutePath();
				if (parent != null) {
					outputUri = uniqueFileUri(parent, photoBasename, photoExtension);
				}
				// get our file ready
				Uri saveUri = null;
				if (outputUri != null) {
					saveUri = Uri.parse(outputUri);
					if (saveUri != null) {
						outputFile = new File(saveUri.getPath());
					}
				}
				try {
					if (outputFile != null) {
						// Reads the asset through a file descriptor and writes it to the new
						// public file.
						copyStream(getResources().getAssets().openFd(assetPath), outputFile);
						// notify gallery provider
						Intent indexIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, saveUri);
						sendBroadcast(indexIntent);
					}
				} catch (IOException e) {
					e.printStackTrace();
					// On any copy failure the caller receives null, and setAsWallpaper shows the
					// failure toast for that.
					return null;
				}
				return saveUri;
			}
		}
		return null;
	}
	private static String uniqueFileUri(String parent, String basename, String extension) {
		String filename = basename + extension;
		File probe = new File(parent, filename);
		int incrementor = 0;
		
		while (probe.exists()) {
			++incrementor;
			filename = basename + String.valueOf(incrementor) + extension;
			probe = new File(parent, filename);
		}
		return "file://" + parent + File.separator + filename;
	}
	/**
	 * Copies in 8 KiB chunks; an IOException is logged and rethrown so that copyAssetToGallery can
	 * return null.
	 */
	private static void copyStream(AssetFileDescriptor input, File output)
			throws IOException {
			InputStream is = null;
			OutputStream os = null;
			try {
				byte[] buffer = new byte[8192]; //8k read buffer
				is = new BufferedInputStream(input.createInputStream());
				os = new BufferedOutputStream(new FileOutputStream(output));
	 
				int read;
				// read returns -1 at end of stream, and only the count actually read is written,
				// so a short final chunk is not padded.
				while ((read = is.read(buffer)) != -1) {
					os.write(buffer, 0, read);
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			} finally {
				try {
					// Closing the BufferedOutputStream flushes any bytes still in its buffer to
					// the file.
					if (is != null) is.close();
					if (os != null) os.close();
				} catch (IOException e) {
					e.printStackTrace();
					throw e;
				}
			}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	/**
	 * Maps an adapter position to a full-size asset path through the photo_files array; index must
	 * be inside that array, and a blank entry yields "".
	 */
	private String getAssetPath(int index) {
		String assetPath = "";
		String filepaths[] = getResources().getStringArray(R.array.Gallery23553_photo_files);
		if (!filepaths[index].equals("")) {
			// Every photo lives under this fixed asset folder; onBindViewHolder uses the same
			// prefix for thumbnails.
			assetPath = "Gallery23553/gallery_272284_182190_23553/" + filepaths[index];
		}
		return assetPath;
	}
	
	
	/**
	 * Two strategies: on devices below Gingerbread that do not prefer a chooser, the asset is
	 * streamed directly into WallpaperManager; otherwise it is copied out and offered to other
	 * apps through ACTION_ATTACH_DATA.
	 */
	private void setAsWallpaper(int index) {
		if (!canSetWallpaper) {
    		return;
		}
		String assetPath;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperSupport.prefersChooser()) {

			assetPath = this.getAssetPath(index);
			if (assetPath != "") {
				try {
					// Raised before setStream so that the ACTION_WALLPAPER_CHANGED broadcast
					// produced by this call triggers the success toast.
					wallpaperPending = true;
					InputStream inputStream = getResources().getAssets().open(assetPath);
					try {
						WallpaperManager.getInstance(this).setStream(inputStream);
					} finally {
						inputStream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
			}
		} else {
    		if (canSetWallpaper) {
				assetPath = this.getAssetPath(index);
				if (assetPath != "") {
					// canSetWallpaper is true on this branch, so the copy is named "wallpaper…"
					// and not after the asset.
					Uri outputUri = copyAssetToGallery(index, canSetWallpaper);
					if (outputUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					File outputFile = new File(outputUri.getPath());
					String filePath = outputFile.getAbsolutePath();
					Uri uri = null;
					String[] imageColumns={MediaStore.Images.Media._ID};
					String imageOrderBy=null;
					Uri imageUri=MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					// Looks up an existing MediaStore row whose DATA column equals the copied
					// file's absolute path, so a scanned file is not inserted twice.
					Cursor cursor = getContentResolver().query(imageUri, imageColumns, 
							MediaStore.Images.Media.DATA+"=? ", 
							new String[] {filePath}, imageOrderBy);
					if (cursor != null && cursor.moveToFirst()) {
						//  selecting the values from database
						int imageID=cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						//  generating the path (url) 
						uri=Uri.withAppendedPath(imageUri, ""+imageID);
					}
					else {  //  not in database
						// When the scanner has not yet indexed the file, a row is inserted by hand
						// so that a content URI exists to share.
						if (outputFile.exists()) {
							//  creating content values to insert in the database
							ContentValues values = new ContentValues();
							//  set values
							values.put(MediaStore.Images.Media.DATA, filePath );
							//  insert in the database
							uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
						}
					}
					if (cursor != null) {
						cursor.close();
					}
					if (uri != null) {
						// ATTACH_DATA with a content URI lets the receiving app choose what to do
						// with the image; the grant flags give it access to that URI.
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(uri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						String chooserTitle = getString(R.string.set_as_chooser_title);
						Intent chooserIntent = Intent.createChooser(wallpaperIntent, chooserTitle);
						// NEW_TASK lets the chooser be started as a separate task.
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							getActivityTitleForAnalytics();
							this.startActivity(chooserIntent);
						} catch (ActivityNotFoundException e) {
							// hand over to the platform fallback if nothing handles the chooser
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								// drop down to old-style
								try {
									if (assetPath != "") {
										try {
											// Same direct WallpaperManager path as the early
											// branch, used as a last resort when there is no
											// fallback.
											wallpaperPending = true;
											InputStream inputStream = getResources().getAssets().open(assetPath);
											try {
												WallpaperManager.getInstance(this).setStream(inputStream);
											} finally {
												inputStream.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException e2) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											return;
										}
									}

								} catch (NullPointerException e2) {
									// can't handle it;
								}
								return;
							}
						}
					}
				}
    		}
		}
	}
	@Override
	protected String getActivityTitleForAnalytics() {
		// Supplies the activity title as the analytics label.
		return this.getString(R.string.Gallery23553_activity_title);
	}
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	/**
	 * Method getParentClassNamesArray
	 * @return String[] of parent activity class names
	 */
	@Override
	public String[] getParentClassNamesArray() {
		// Names of the activity classes treated as this screen's parents, read from a resource
		// array.
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		// Reachability of the parent screen is decided by the shared static checker with the
		// "material" key.
		return parentChecker.isReachable(this, "material");
	}
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuPosition = item.getItemId();
		if (menuPosition != -1) {
			switch (item.getGroupId()) {
			case 1:		// wallpaper
				if (canSetWallpaper) {
					this.permissionRequestCode = 2;
					this.selectedPosition = menuPosition;
					// Write access is checked because the chooser path copies the asset into
					// public external storage.
					if ( android.support.v4.content.ContextCompat.checkSelfPermission(
							this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) 
							!= PackageManager.PERMISSION_GRANTED) {
			    	    // When the platform says a rationale is due, a dialog explains the request
			    	    // first, and only its OK button goes on to request the permission.
			    	    if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			        		// Explain why the permission is needed before asking for it.
			                String message = this.getString(R.string.file_save_permission_request);
			                DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() { 
			                	 public void onClick(DialogInterface dialog, int button) { 
			                		 switch (button){ 
			                		 case DialogInterface.BUTTON_POSITIVE: 
			                             // Request the permission. The result will be received in onRequestPermissionResult().
			                         	 ActivityCompat.requestPermissions(Gallery23553.this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
			                         			 Gallery23553.this.permissionRequestCode);
			                			 break; 
			                		 // Cancel and any other button end the flow without a request.
			                		 case DialogInterface.BUTTON_NEGATIVE: 
			                		 default:
			                		 } 
			                	 }
			                }; 
			                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this); 
			                builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener) 
			                .setNegativeButton(android.R.string.cancel, dialogListener).create(). 
			                show(); 
			    	    } else {
			    	        // No explanation needed, we can request the permission.
			    	    	ActivityCompat.requestPermissions(this,
			    	    			new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
			    	    			this.permissionRequestCode); 
			    	    }
			    	    // We 'handled' this
			    	    return true;
			    	} else {
			    		// already allowed, so just perform the operation
			    		setAsWallpaper(menuPosition);
			    	}
				}
				break;
			case 2:
				break;
			case 3:
				// Shares the full-size asset through a content URI on the app's asset file
				// provider, declared as image/jpeg whatever the file extension.
				if (canShare) {
					Intent shareIntent = null;
					if (canShare) {
						shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("image/jpeg");
						String assetFileName = this.getAssetPath(menuPosition);
						if (assetFileName != "") {

							// served through the asset file provider
							shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, 
									Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + assetFileName));
							// Wrapping in a chooser makes the user pick the target app each time.
							shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
						} else {
							shareIntent = null;
						} 
					}
					if (shareIntent != null) {
						this.startActivity(shareIntent);
						return true;
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			// Groups 1, 2 and 3 all report the item as handled, even when no action took place.
			return true;
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Method onCreate - initialise screen elements
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, intentFilter);

		// record theme
        if (themeId == -1) {
        	// The theme is looked up only while themeId still holds its -1 default.
        	themeId = ActivityIntents.getThemeId(this);
        }

		this.setToolbarTitle(R.string.Gallery23553_activity_title);
		
		recyclerView = (RecyclerView)this.findViewById(R.id.recycler);
		if (recyclerView != null) {
			// set column count together with width
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Worked example: on a 1000×1920 display, min(333, 640) = 333 and 1000/333 = 3; since
			// 3 < 3.003 the count goes up to 4, and the width is then reset to 1000/4 = 250.
			this.columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
			this.columnCount = display.getWidth()/columnWidth;
			// adjust column count if we lost a fraction of a pixel
			if ( columnCount < (double)display.getWidth()/((double)columnWidth)) {
				++columnCount;
			}
			
			// Adjust columnWidth in light of our new columnCount
			this.columnWidth = display.getWidth()/this.columnCount;
			// Item size does not depend on adapter contents, so RecyclerView can skip re-measuring
			// itself when data changes.
			recyclerView.setHasFixedSize(true);
	               

			switch (layoutMode) {
			case LAYOUT_MODE_GRID:
				this.layoutManager = new GridLayoutManager(this, columnCount);		
				break;
			case LAYOUT_MODE_LINEAR:
				this.layoutManager = new LinearLayoutManager(this);
				break;
			default:
				this.layoutManager = new LinearLayoutManager(this);
				break;
			}
			recyclerView.setLayoutManager(layoutManager);
			
			// columnWidth becomes the thumbnail side length, so each grid cell holds one square
			// image.
			this.adapter = new GalleryAdapter(this, columnWidth, this);
				    
			if (this.layoutMode == LAYOUT_MODE_GRID) {
				// Spacing between cells is added only in grid mode.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}
			recyclerView.setAdapter(adapter);
		}
		// ---- load advert
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		
        // Tries the advert again once the base class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onPause() {
		super.onPause();
    }
	/**
	 * Method onRequestPermissionsResult 
	 * Respond to requests for storage access etc.
	 * @see android.app.Activity#onRequestPermissionsResult(int, java.lang.String[], int[])
	 */

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

	                // permission was granted, set the wallpaper
	            	setAsWallpaper(selectedPosition);
	            } 
	            return;
	        }
			default:
				// Request codes other than 2 are left to the superclass.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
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
    	// The index screen's layout must contain R.id.recycler, or onCreate skips all list setup.
    	this.setContentView(R.layout.photo_index_main);
    }

	/**
	 * Method onItemClick - open the detail view for the given position
	 */
	@Override
	public final void onItemClick(int indexPosition) {
		// Loads the detail activity by class name and passes the tapped position as
		// "index_position"; if the class cannot be found, nothing is launched.
		try {
			Intent intent;
			// we go to detail
			Class<?> gotoClass = Class.forName("small.kitchen.design.Gallery23553_Content");
			intent = new Intent(this, gotoClass);
			// CLEAR_TOP brings back an existing detail instance on the back stack instead of
			// stacking another one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", indexPosition);
			Navigator.launch(this, intent);
		} catch (ClassNotFoundException e) {
		}

	}

	 /**
	  * An inner class so that it can read and clear the activity's wallpaperPending flag.
	  */
	 private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive (Context context, Intent intent) {
        	// only notify if it was us who made the request
        	if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after the toast so that later wallpaper changes do not show it again.
                wallpaperPending = false;
        	}
        }
    }

	
	/**
	 * Binds thumbnails from the photo_index_files array; its positions must line up with
	 * photo_files, which getAssetPath uses for the full-size image.
	 */
	public static final class GalleryAdapter extends RecyclerView.Adapter {
		
		private final LayoutInflater inflater;
		private ItemClickListener listener;
		private ImageLoader imageLoader = null;
        int photoArrayResId = R.array.Gallery23553_photo_index_files;
        Resources resources;
        String[] photoFiles;
        private int thumbnailSize;
		
		// Provide a suitable constructor (depends on the kind of dataset)
	    public GalleryAdapter(Context context, int thumbnailSize, ItemClickListener itemListener) {
	    	this.inflater= LayoutInflater.from(context);
    	    imageLoader = ImageLoader.getInstance(context);
    	    resources = context.getResources();
            // The array is read once at construction, and getItemCount reports its length.
            photoFiles = resources.getStringArray(photoArrayResId);
    	    this.thumbnailSize = thumbnailSize;
            this.listener = itemListener;
	    }

		// Provide a reference to the views for each data item
	    // Complex data items may need more than one view per item, and
	    // you provide access to all the views for a data item in a view holder
	    public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

	        ImageView thumbnail = null;
			private ItemClickListener listener;
	        
	        /**
	         * Each holder forwards taps to the listener and registers for a context menu only when
	         * at least one of wallpaper or share is enabled.
	         */
	        public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener photoIndexListener) {

	            super(itemView);
	            this.listener = photoIndexListener;
	            itemView.setOnClickListener(this);
	            if (canSetWallpaper || canShare) {
	            	itemView.setOnCreateContextMenuListener(this);
	            }
                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);
                // initialise down the layout chain
                if (thumbnail != null) {
                	// Forces a square thumbnailSize × thumbnailSize image, which is the column
                	// width computed in onCreate.
                	thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
	        }

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the item's
					// position is being updated, and that value is passed on unchanged.
					int adapterPosition = getAdapterPosition();
					listener.onItemClick(adapterPosition);
				}
			}

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {

				// The position is stored as each menu item's id and read back in
				// onContextItemSelected.
				int position = this.getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// Group ids 1 and 3 here must match the cases in onContextItemSelected.
					menu.add(1,	// group id
							position,	// restore position for decoding later
							0, 	// order
							R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3,	// group id
							position,	// restore position for decoding later
							0, 	// order
							R.string.photo_context_menu_share);
				}
			}
	    }

	    // Create new views (invoked by the layout manager)
	    @Override
	    public ThumbnailHolder onCreateViewHolder(ViewGroup parent,
	                                                   int viewType) {
	        // create a new view
			View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
	        
	        return new ThumbnailHolder(v, this.thumbnailSize, this.listener);
	    }

	    // Replace the contents of a view (invoked by the layout manager)
	    @Override
	    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
	        // - get element from your dataset at this position
	        // - replace the contents of the view with that element
		    
		    ThumbnailHolder gridHolder = (ThumbnailHolder)holder;
		    
			if (gridHolder != null && gridHolder.thumbnail != null) {
				// Thumbnail path built with the same folder prefix as getAssetPath, but from the
				// thumbnail array.
				String assetPath = "Gallery23553/gallery_272284_182190_23553/" + photoFiles[position];

				ImageLoadTask task = new ImageLoadTask(gridHolder.thumbnail, assetPath);
				// The tag records the path requested for this recycled view, and it is cleared
				// when loadDrawable hands back a drawable at once.
				gridHolder.thumbnail.setTag(assetPath);
 				
				BitmapDrawable drawable = this.imageLoader.loadDrawable(assetPath, task);
				if (drawable != null) {
					gridHolder.thumbnail.setImageDrawable(drawable);
					gridHolder.thumbnail.setTag(null);
				}
	        }
	    }

	    // Return the size of your dataset (invoked by the layout manager)
	    @Override
	    public int getItemCount() {
	        // One row per entry in the thumbnail array.
	        return photoFiles.length;
	    }
	}
}
