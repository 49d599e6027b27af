/*
 * Shows the bundled gallery photos full screen in a swipeable pager, with caption toggling,
 * sharing, and setting a photo as wallpaper. The photo file names, titles and captions come from
 * parallel string arrays, and the adapter turns each position into a PhotoViewerFragment. The
 * adapter keeps weak references to the fragments it hands out, so a caption toggle can reach the
 * pages that are still alive. Wallpaper requests go from a menu item through the storage
 * permission check into setAsWallpaper. A receiver registered in onCreate and unregistered in
 * onDestroy confirms a pending wallpaper change. Caption visibility survives recreation through
 * the saved instance state.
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
import android.support.v7.app.AlertDialog;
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
 * 	Creates ViewPager to display fullscreen photos
 */
public class Gallery39496_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	// Helper to work out if the parent activity is reachable
	private static ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();
	
	PhotoViewPager pager;
	PhotoPagerAdapter pagerAdapter;
	int currentIndex = -1;
	/**
	 * Always true here; it only decides whether onCreate reads the starting page from the
	 * "index_position" intent extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Evaluated once when the activity is constructed; it gates both menus and both branches of
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled			= !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled				= true;
	/**
	 * Also decides whether onCreateOptionsMenu keeps the captions toggle item.
	 */
	private boolean captionsDefault			= true; // default caption state
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set only just before a direct WallpaperManager.setStream call and cleared by the receiver or
	 * on failure, so the chooser route never produces the success toast.
	 */
	private boolean wallpaperPending		= false; // to show confirmation wallpaper set
	/**
	 * Shared state read by getItem for new fragments and by refreshFragment for existing ones.
	 */
	private boolean captionState 			= captionsDefault;
	/**
	 * One loader instance handed to every fragment the adapter creates.
	 */
	private ImageLoader imageLoader 		= null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery39496_activity_title);

		// Retrieve or create captions state
		if (savedInstanceState != null) {
			// Falls back to showing captions when the key is absent.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionState = captionsDefault;
		}

		// Open the image loader shared by the photo fragments
		imageLoader = ImageLoader.getInstance(this);

		// register for wallpaper change broadcasts
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Must stay paired with unregisterReceiver in onDestroy; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		registerReceiver(wallpaperReceiver, filter);
		
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);
		
		// Converts 16dp to pixels for the gap between pages; for example, a density of 2.0 gives
		// 32px, and the cast truncates any fraction.
		final int pageMargin =
			(int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,
				16,
				getResources().getDisplayMetrics()
			);
		pager.setPageMargin(pageMargin);
		
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		if (restorePosition) {
	        Bundle extras = getIntent().getExtras();
	        int position = -1;
	        if (extras !=null){
	            position = extras.getInt("index_position", -1);
	        }
	        // -1 means the extra was missing, so the pager stays on page 0; otherwise it jumps
	        // there without animation.
	        if (position != -1) {
	        	pager.setCurrentItem(position, false);
	        }
		}
		
		// Load ad contents
		LinearLayout ad = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, ad, AdUnitIds.CONTENT);
	}

	private Uri exportPhotoToFile(int position, boolean forWallpaper) {
		Uri targetFileUri = null;

		// Obtain filename and verify target dir/file
		File targetFile = null;
		String photoPath = getPhotoAssetPath(position);
		if (photoPath != "") {
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				// Locate filename
				String requestedFileName = uri.getLastPathSegment();

				// Get its extension
				String requestedFileExtension = requestedFileName.substring(
						requestedFileName.lastIndexOf("."));

				String fileBaseName = "image";
				String fileExt = ".jpg";
				if (forWallpaper) {
					if (requestedFileName == null || "".equals(requestedFileName)) {
						fileBaseName = "wallpaper";
					} else {
						fileExt = requestedFileName.substring(requestedFileName.lastIndexOf("."));
						fileBaseName = "wallpaper";
					}
				} else {
					if (requestedFileName == null || "".equals(requestedFileName)) {
						fileBaseName = "image";
					} else {
						fileExt = requestedFileName.substring(requestedFileName.lastIndexOf("."));
						fileBaseName = requestedFileName;
					}
				}

				File targetDir = null;
				// API 8 and later ask the platform for the public Pictures directory; older builds
				// assemble the same path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					targetDir = new File(
							Environment.getExternalStoragePublicDirectory(
									Environment.DIRECTORY_PICTURES),
									File.separator + "Small Kitchen Design");
				} else {
					// use default location for older phones
					targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
				}

				if (!targetDir.exists()) {
					// The mkdirs result is ignored; if the folder cannot be created, the
					// FileOutputStream in copyAsset throws and this method returns null.
					targetDir.mkdirs();
				}

				// Generate unique filename
				String targetUrl = targetDir.getAbsolutePath();
				if (targetUrl != null) {
					targetUrl = uniqueFileUrl(targetUrl, fileBaseName, fileExt);
				}

				// Get or create URI
				if (targetUrl != null) {
					targetFileUri = Uri.parse(targetUrl);
					if (targetFileUri != null) {
						targetFile = new File(targetFileUri.getPath());
					}
				}

				// copy file from asset to SD
				if (targetFile != null) {
					try {
						// openFd works only for assets stored uncompressed in the APK; for
						// compressed assets it throws an IOException, which ends here with a null
						// result.
						AssetFileDescriptor afd = getResources().getAssets().openFd(photoPath);
						copyAsset(afd, targetFile);

						// Inform media scanner of new file
						Intent mediaScanIntent = new Intent (
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
								targetFileUri);
						// Without this broadcast, gallery apps and MediaStore queries may not see
						// the new file yet.
						sendBroadcast(mediaScanIntent);

					} catch (IOException e1) {
						e1.printStackTrace();
						return null;
					}
				}
			}
		}
		return targetFileUri;
	}

	private static String uniqueFileUrl(String directory,
			String fileBaseName, 
			String fileExt) {
		int fileCount = 0;

		// Check incremental names until one is found that doesn't exist
		String fileName = fileBaseName + fileExt;
		File file = new File(directory, fileName);
		
		while (file.exists()) {
			fileCount ++;
			fileName = fileBaseName + fileCount + fileExt;
			file = new File(directory, fileName);
		}

		return "file://" + directory + File.separator + fileName;
	}

	private void checkStoragePermission()
	{
		// Code 2 links this request to the case handled in onRequestPermissionsResult.
		permissionRequestCode = 2;
		
		// When the permission is already granted, the wallpaper is set at once; otherwise the
		// result callback continues the flow.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			
			// Check whether explanation is necessary
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

				// Set up buttons for dialog
				final CharSequence message = getString(R.string.file_save_permission_request);
				// Both dialog buttons share this handler, but only the positive button requests
				// the permission; cancel just dismisses.
				final DialogInterface.OnClickListener requestHandler = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int button) {
						switch (button) {
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery39496_Content.this,
									new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
									permissionRequestCode);
							break;
						}
					}
				};

				// Create dialog to request permission
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				AlertDialog dialog = builder.setMessage(message)
						.setPositiveButton(android.R.string.ok, requestHandler)
						.setNegativeButton(android.R.string.cancel, requestHandler)
						.create();
				dialog.show();

			} else {
				// Request permission without explanation
				ActivityCompat.requestPermissions(
						this,
						new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
						permissionRequestCode);
			}
		} else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	private int permissionRequestCode;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
		case 2:
			// grantResults can be empty when the request is interrupted; a denial does nothing and
			// shows no message.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setAsWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	/**
	 * instantiateItem returns the fragment the adapter already holds for that position or creates
	 * one through getItem, and it records a weak reference either way. The range check lets
	 * callers pass position+1 on the last page without effect.
	 */
	private void refreshFragment(int position,
			boolean showCaptions,
			boolean animate) {
		// Refresh specified Fragment (if possible)
		if (position >= 0 && position < pagerAdapter.getCount()) {
			PhotoViewerFragment photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(
					pager, position);
			if (photoFragment != null) {
				photoFragment.setCaptionsVisible(showCaptions, animate);
			}
		}
	}

	/**
	 * Streams the asset into dest through an 8 KB buffer and closes both streams in finally. Read,
	 * write and close failures are printed and then rethrown to the caller.
	 */
	private static void copyAsset(AssetFileDescriptor afd, File dest) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8192];
			int read;

			in = new BufferedInputStream(afd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
	}

	/**
	 * Returns a chooser that wraps an ACTION_SEND intent, or null when sharing is off or the
	 * position has no photo. The stream is a content URI whose path is the asset path under the
	 * app's provider authority, so no file is exported for sharing.
	 */
	private Intent createShareIntent(int position) {
		// Photo sharing
		if (shareEnabled) {
			Intent shareIntent = null;

			// make sure the menu item is enabled
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");

				// Now retrieve the asset path and generate a content
				// URI for it to enable sharing
				String photoPath = getPhotoAssetPath(position);
				if (photoPath != "") {
					Uri photoUri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + photoPath);

					shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri);
				} else {
					shareIntent = null;
				}
			}

			if (shareIntent != null) {
				// Wrap in createChooser Intent for title
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
				return shareIntent;
			}
		}
		return null;
	}

	// Retrieve path for specified photo
	private String getPhotoAssetPath(int position)
	{
		// An empty string is the "no photo" result for an out-of-range position or a blank array
		// entry; every caller checks for it before using the path.
		String result = "";
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery39496_photo_files);
		// Validate argument(s)
		if (position >=0 && position < photoFiles.length) {
			if (!photoFiles[position].equals("")) {
				// Build asset path
				result = "Gallery39496/gallery_272284_182190_39496/" + photoFiles[position];
			}
		}

		return result;
	}

	/**
	 * Takes one of two routes. Before Gingerbread, and when the chooser is not preferred, it
	 * streams the asset straight into WallpaperManager. Otherwise it exports the file, finds or
	 * creates its MediaStore entry, and offers an ATTACH_DATA chooser. If no activity handles the
	 * chooser, it uses WallpaperSupport's fallback, or streams the asset directly when there is
	 * none.
	 */
	private void setAsWallpaper(int position) {
		// Obtain filename and verify target dir/file
		File targetFile = null;
		String photoPath = null;
		Uri targetFileUri = null;

		// Older devices set the wallpaper directly through WallpaperManager
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.prefersChooser()) {
			if (wallpaperEnabled) {
				photoPath = getPhotoAssetPath(position);
				if (photoPath != "") {
					// Set wallpaper
					try {
						wallpaperPending = true;
						InputStream in = getResources().getAssets().open(photoPath);
						WallpaperManager wm = WallpaperManager.getInstance(this);
						try {
							wm.setStream(in);
						} finally {
							in.close();
						}
						
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(
								Gallery39496_Content.this,
								R.string.failed_to_set_wallpaper,
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			if (wallpaperEnabled) {
				photoPath = getPhotoAssetPath(position);
				if (photoPath != "") {
					// Ensure the photo has been exported before working with it
					targetFileUri = exportPhotoToFile(position, wallpaperEnabled);
					if (targetFileUri == null) {
						Toast.makeText(Gallery39496_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					targetFile = new File(targetFileUri.getPath());
					String filePath = targetFile.getAbsolutePath();
					String selection = MediaStore.Images.ImageColumns.DATA + "=? ";
					
					// Verify with Media Store content engine
					ContentResolver cr = this.getContentResolver();
					// Looks up an existing MediaStore row by absolute file path; for example, a
					// match with _ID 57 yields .../images/media/57 below.
					Cursor cursor = cr.query(
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[] { MediaStore.Images.ImageColumns._ID },
							selection,
							new String[] { filePath },
							null);

					// Is id stored?
					Uri mediaUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						// Image already loaded, use URI
						int id = cursor.getInt(cursor.getColumnIndex(android.provider.MediaStore.Images.Media._ID));
						mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (targetFile.exists()) {
						// Add image to the MediaStore
						ContentValues values=new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						// The insert supplies only the DATA column; if it returns null, no chooser
						// is launched and the user gets no message.
						mediaUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} else {
						// Unable to verify/load
					}
					if (cursor != null) {
						cursor.close();
					}

					if (mediaUri != null) {
						// Launch intent to choose wallpaper target
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(mediaUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent,
								getString(R.string.set_as_chooser_title));
						// NEW_TASK lets the chooser target start in its own task.
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						getActivityTitleForAnalytics();
						
						try {
							startActivity(chooser);

						} catch (ActivityNotFoundException e) {
							// Attempt to use another method
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else { 
								// Attempt fallback
								try {
									if (photoPath != "") {
										try {
											wallpaperPending = true;
											
											InputStream in = getResources().getAssets().open(photoPath);
											WallpaperManager wm = WallpaperManager.getInstance(this);
											try {
												wm.setStream(in);
											} finally {
												in.close();
											}
											
											getActivityTitleForAnalytics();
										} catch (IOException e1) {
											wallpaperPending = false;
											Toast.makeText(
													Gallery39496_Content.this,
													R.string.failed_to_set_wallpaper,
													Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException npe) { }
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected int getDetailOverridesResId()
	{
		// Maps each unpinned detail style to its pinned counterpart and passes any other style
		// through unchanged.
		int style = super.getDetailOverridesResId();
		if (style == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			style = R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (style == R.style.DetailOverrides_UnpinnedNoImage) {
			style = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return style;
	}
		
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}
	
	@Override
	public String[] getParentClassNamesArray()
	{
		// The first entry names the main activity used as the up target.
		return getResources().getStringArray(R.array.activity_000_classes);  // Set to Main Activity
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}
	
	@Override
	protected boolean isParentReachable()
	{
		return parentChecker.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	/**
	 * Tracks the live fragment for each position in a map of weak references, so caption toggles
	 * can reach those fragments without keeping them alive. Entries are cleared but never removed,
	 * so a lookup can return a reference whose get() is null.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment> > fragments = new HashMap<Integer, WeakReference<Fragment> >();
		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public void destroyItem(ViewGroup container,
				int position, Object object) {
			super.destroyItem(container, position, object);
			
			WeakReference<Fragment> reference = fragments.get(position);
			if (reference != null) {
				reference.clear();
			}
		}

		@Override
		public int getCount() {
			// Titles and captions are indexed by the same position in getItem, so those arrays
			// must be at least as long as the files array.
			return getResources().getStringArray(R.array.Gallery39496_photo_files).length;
		}

		@Override
		public Fragment getItem(int position) {

			Fragment result = null;
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery39496_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery39496_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery39496_photo_captions);
				
				if (photoFiles != null && photoTitles != null && photoCaptions != null) {
					// The folder prefix must match the one in getPhotoAssetPath, or sharing and
					// wallpaper would use a different file from the one displayed.
					String fullPhotoFileLocation = "Gallery39496/gallery_272284_182190_39496/" + photoFiles[position];
					// captionState at creation time makes newly built pages match the current
					// toggle.
					result = PhotoViewerFragment.newInstance(fullPhotoFileLocation,
							photoTitles[position],
							photoCaptions[position],
							captionState, imageLoader);
				}
			}
			return result;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object result = super.instantiateItem(container, position);
			if(result != null){
				// The cast assumes every item comes from getItem as a PhotoViewerFragment.
				PhotoViewerFragment photoFragment = (PhotoViewerFragment)result;

				// Check for existing entry
				WeakReference<Fragment> reference = fragments.get(position);
				if (reference != null) {
					// Clears any older reference before replacing it, so stale fragments are no
					// longer reachable through the map.
					reference.clear();
				}
				fragments.put(position, new WeakReference<Fragment>(photoFragment));
			}
			return result;
		}
	}
	
	/**
	 * Reacts to every wallpaper-changed broadcast but shows the toast only once per pending
	 * request, because it resets the flag.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(
						context,
						R.string.wallpaper_set_successfully,
						Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Called repeatedly during a drag; it also refreshes the page sliding in, so that page
		// shows the current caption state before it settles.
		refreshFragment(position, captionState, false);
		
		// and, proactively, try to refresh 'next' screen too
		refreshFragment(position+1, captionState, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.pendingState = null;
		refreshFragment(position, captionState, false);
	}

	@Override
	public void onPageScrollStateChanged(int state) {}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group ids match those added in onCreateContextMenu: 1 sets the wallpaper, 3 shares, and
		// 2 is consumed with no action.
		int position = pager.getCurrentItem();
		if (position != -1) {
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
					Intent shareIntent = createShareIntent(position);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				return true;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);
		
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		
		// Wallpaper
		if (wallpaperEnabled) {
			// The group id, not the item id, carries the action that onContextItemSelected
			// dispatches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		// Share
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		// Remove options menu items based on configuration flags
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		
		if (shareEnabled) {
			// The share item is added in code with id R.id.share, which onOptionsItemSelected
			// handles, and it is always shown on the toolbar.
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null) {
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (shareItem != null) {
					shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					shareItem.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		
		// Load ad contents
		LinearLayout ad = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, ad, AdUnitIds.CONTENT);
	}
	
	@Override
    public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.set_as_wallpaper:
			{
				// Not checked against wallpaperEnabled here, because the menu item is removed when
				// wallpaper is off.
				checkStoragePermission();
				return true;
			}
		case R.id.share:
			{
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
			}
		case R.id.captions:
			{
				// First toggle state of global captions flag
				captionState = !captionState;

				// Update current screen
				int position = pager.getCurrentItem();
				// The visible page animates its change; other held fragments switch instantly.
				// Pages not held get the new state later through getItem or refreshFragment.
				refreshFragment(position, captionState, true);

				// Update the other fragments still held by the adapter
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
					if (reference != null) {
						fragment = reference.get();
					}
					PhotoViewerFragment photoFragment = (PhotoViewerFragment) fragment;
					if (i != position && photoFragment != null) {
						photoFragment.setCaptionsVisible(captionState, false);
					}
				}

				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
	} 
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Read before super so the state is set before any fragments are restored. It uses the
			// same key and default as onCreate.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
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
			// Save state of captions
			outState.putBoolean("CaptionState", captionState);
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
	
	@Override
	protected void setContentView()
	{
		// This layout must contain the pager and contentAdLayout views that onCreate looks up.
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery39496_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		// Fixed type label reported alongside the activity title.
		return "Photo";
	}
}
