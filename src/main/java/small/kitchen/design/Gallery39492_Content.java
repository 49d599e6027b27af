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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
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
 * A class for displaying a gallery of photos, one photo per fragment in a ViewPager.
 */
public class Gallery39492_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

	int pendingIndex = -1;
	private boolean useIntentIndex = true;
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;

	private boolean captionsVisible = captionsEnabled;

	private static ParentReachabilityChecker parentHelper = new ParentReachabilityChecker();

	//Fundamental Photo Classes
	private ImageLoader imageLoader = null;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	private boolean wallpaperPending = false;

	// Pager-related fields
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Both the page at position and its right neighbour are updated so the page scrolling into
		// view already shows the current caption state.
		updateFragment(position, captionsVisible, false);
		updateFragment(position+1, captionsVisible, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state) {

	}

	@Override
	public final void onPageSelected(int position) {
		//We've settled on a new item, clear the pager's pending state
		pager.pendingState = null;

		updateFragment(position, captionsVisible, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery39492_activity_title);

		// On recreation the saved caption state wins, defaulting to shown; on a fresh start the
		// configured default applies.
		captionsVisible = savedInstanceState != null ?
				savedInstanceState.getBoolean("CaptionState", true) : captionsEnabled;

		imageLoader = ImageLoader.getInstance(this);

		// setup the receiver for monitoring when wallpapers are set
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered here and unregistered in onDestroy; the two must stay paired.
		registerReceiver(wallpaperReceiver, filter);

		//Attach the pager stuff
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		pager = (PhotoViewPager)findViewById(R.id.pager);

		//The page margin for the pager is set at 16dp
		final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		//If we need to set the location, do so at this point
		if(useIntentIndex) {
			Bundle extras = getIntent().getExtras();
			// -1 marks a missing extra, in which case the pager stays on its first page. The jump
			// is not animated.
			int indexToUse = extras != null ? extras.getInt("index_position", -1): -1;
			if(indexToUse != -1) pager.setCurrentItem(indexToUse, false);
		}

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery39492_activity_title);
	}

	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		/**
		 * Weak references keep this map from holding fragments alive after
		 * FragmentStatePagerAdapter releases them. Entries may therefore read null; they are
		 * cleared but never removed.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Return the number of items in the adapter.
		 * @return The array of photo files length.
		 */
		@Override
		public final int getCount() {
	        String[] photos = getResources().getStringArray(R.array.Gallery39492_photo_files);
			return photos.length;
		}

		/**
		 * Retrieve and return a new PhotoViewerFragment object for this position index.
		 * @param position The requested position.
		 * @return The PhotoViewerFragment or null if the resources are unavailable.
		 */
		@Override
		public final Fragment getItem(int position) {
		    Resources res = getResources();
		    if(res == null) return null;

	        // The three arrays are indexed in parallel; titles and captions must have at least as
	        // many entries as photos, since getCount is taken from photos alone.
	        String[] photos = res.getStringArray(R.array.Gallery39492_photo_files);
	        String[] titles = res.getStringArray(R.array.Gallery39492_photo_titles);
	        String[] captions = res.getStringArray(R.array.Gallery39492_photo_captions);
	        if(photos == null || titles == null || captions == null) return null;

	        // This prefix must stay identical to the one in getPhotoPath, or shared and saved
	        // files will name different assets than the ones displayed.
	        final String prefix = "Gallery39492/gallery_" + "272284_182190_39492" + "/";
	        return PhotoViewerFragment.newInstance(prefix + photos[position], titles[position], captions[position],
	        		captionsVisible, imageLoader);
		}

		/**
		 * Instantiates an item, and then adds it to our internal list for tracking.
		 * @param container The view that the Fragment will be a child of.
		 * @param position The position in the pager.
		 * @return The instantiated Fragment object.
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object item = super.instantiateItem(container, position);

			if(item != null) {
				PhotoViewerFragment photo = (PhotoViewerFragment)item;
				WeakReference<Fragment> ref = fragmentRefs.get(position);
				// The same position can be instantiated again after being destroyed, so the
				// previous reference is cleared before it is replaced.
				if(ref != null) ref.clear();
				fragmentRefs.put(position, new WeakReference<Fragment>(photo));
			}
			return item;
		}

		/**
		 * When an item is destroyed, clear the reference we're holding on it.
		 * @param container The view the Fragment is a child of.
		 * @param position The position in the pager for the item.
		 * @param object The instantiated Fragment.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);

			WeakReference<Fragment> ref = fragmentRefs.get(position);
			if(ref != null) ref.clear();
		}
	}

	/**
	 * Copies the photo at position `index' into the public pictures folder under
	 * a unique file name and asks the media scanner to pick it up.
	 * @param index the position of the photo to be copied
	 * @param forWallpaper whether the copy is meant to be used as the wallpaper
	 * @return the resulting file URI (or null if it fails).
	 */
	private Uri saveImage(int index, boolean forWallpaper) {
		String assetFile = getPhotoPath(index);
		Uri assetUri = null;
		String suggestedFileName = "";
		String extension = ".jpg";
		if (assetFile != "") {
			assetUri = Uri.parse(assetFile);
			if (assetUri != null) {
				String tmpFileName = assetUri.getLastPathSegment();
				int extensionMark = tmpFileName.lastIndexOf(".");
				// The extension keeps its dot: "kitchen.jpg" gives ".jpg".
				extension = tmpFileName.substring(extensionMark);
				// if saving the photo as a Wallpaper, we don't need to worry about
				// it's file name.
				if (forWallpaper) {
					if (tmpFileName != null && !"".equals(tmpFileName)) {
						extensionMark = tmpFileName.lastIndexOf(".");
						suggestedFileName = "wallpaper";
						extension = tmpFileName.substring(extensionMark);
					} else {
						// in this case we don't have a filename suggestion so let's
						// use a generic name and a suitable extension.
						suggestedFileName = "wallpaper";
						extension = ".jpg";
					}
				} else {
					// otherwise we keep the filename minus its path details.
					if (tmpFileName != null && !"".equals(tmpFileName)) {
						suggestedFileName = tmpFileName;
					} else {
						// in this case we don't have a filename suggestion so let's
						// use a generic name and a suitable extension.
						suggestedFileName = "image";
						extension = ".jpg";
					}
				}
			}
		}
		if (assetUri == null) return null;

		File picturesFolder;
		// getExternalStoragePublicDirectory exists from API 8; older devices build the Pictures
		// path by hand.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
		{
			picturesFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Small Kitchen Design");
		}
		else
		{
			picturesFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
		}

		if (!picturesFolder.exists())
			picturesFolder.mkdirs();

		String targetFileUri = picturesFolder.getAbsolutePath();
		if (targetFileUri != null) {
			targetFileUri = uniqueFileUri(targetFileUri, suggestedFileName, extension);
		}
		Uri targetUri = null;
		File targetPath = null;
		if (targetFileUri != null) {
			targetUri = Uri.parse(targetFileUri);
			if (targetUri != null) targetPath = new File(targetUri.getPath());
		}
		// Null is returned when there is no asset path, or when the copy fails with an
		// IOException, which is logged.
		if (targetPath != null) {
			try {
				AssetManager assets = getResources().getAssets();
				AssetFileDescriptor afd = assets.openFd(assetFile);
				copyAssetToFile(afd, targetPath);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}

		return targetUri;
	}

	private static String uniqueFileUri(String folderPath, String suggestedBaseName,
	                                   String extension)
	{
		String resultingName = suggestedBaseName + extension;
		File testFile = new File(folderPath, resultingName);
		int i = 0;
		while (testFile.exists())
		{
			i ++;
			resultingName = suggestedBaseName + i + extension;
			testFile = new File(folderPath, resultingName);
		}
		return "file://" + folderPath + File.separator + resultingName;
	}

	private int storageRequestCode;

	/**
	 * Ensure we have the permission for writing to storage before saving the
	 * photo in the current position as the Device's Wallpaper.
	 */
	private void ensureStoragePermission()
	{
		// This code must equal the one checked in onRequestPermissionsResult. When permission is
		// missing, setWallpaper runs from that callback after a grant instead of from here.
		storageRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String alertMessage = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					@Override
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery39492_Content.this, new String[]
										{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								return;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
				.setMessage(alertMessage)
				.setPositiveButton(android.R.string.ok, listener)
				.setNegativeButton(android.R.string.cancel, listener)
				.create()
				.show();
			}
			else
			{
				ActivityCompat.requestPermissions(this, new String[]
						{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
			}
		}
		else
		{
			setWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Update the photoviewfragment with the given index per the other display passed parameters.
	 * @param index the position of the page to update
	 * @param showCaption whether the caption is shown
	 * @param animate whether the caption change fades in or out
	 */
	private void updateFragment(int index, boolean showCaption, boolean animate) {
		if(index >= 0 && index < pagerAdapter.getCount()) {
			// instantiateItem returns the fragment already attached at this position, or creates
			// one if the pager holds none. The bounds check lets callers pass position+1 past the
			// last page, or -1, without effect.
			PhotoViewerFragment photo = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, index);
			if(photo != null) photo.setCaptionsVisible(showCaption, animate);
		}
	}

	/**
	 * A helper method for copying asset data to a writable storage location.
	 * @param assetInput the AssetFileDescriptor for the asset
	 * @param target the File where the asset is to be copied
	 * @throws IOException if reading the asset or writing the file fails
	 */
	private static void copyAssetToFile(AssetFileDescriptor assetInput, File target) throws IOException {
		OutputStream outputStream = null;
		InputStream assetStream = null;
		try {
			// Copies in 8 KB chunks until read returns -1 at end of stream. Both streams are
			// closed in finally; errors are logged and rethrown to the caller.
			byte[] buffer = new byte[8192];
			int length;
			assetStream = new BufferedInputStream(assetInput.createInputStream());
			outputStream = new BufferedOutputStream(new FileOutputStream(target));
			while ((length = assetStream.read(buffer))!=-1) {
				outputStream.write(buffer, 0, length);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (assetStream != null)
					assetStream.close();
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	private Intent createShareIntent(int position)
	{
		// Null is returned when sharing is off or the position has no photo; otherwise the intent
		// is wrapped in a chooser.
		if (!shareEnabled) return null;

		Intent shareIntent = null;
		if (shareEnabled) {
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String assetFile = getPhotoPath(position);
			if (assetFile != "") {
				// The asset path is served through the app's FileAssetProvider authority, so
				// receiving apps read it through a content URI.
				Uri assetUri = Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + assetFile);
				shareIntent.putExtra(Intent.EXTRA_STREAM, assetUri);
			} else {
				shareIntent = null;
			}
		}
		if (shareIntent != null)
		{
			shareIntent = Intent.createChooser(shareIntent,
			                                   getString(R.string.share_using));
		}
		return shareIntent;
	}

	/**
	 * Return the path to the photo at position index in the files list.
	 * @param index The position index of the requested photo.
	 * @return The path to the corresponding photo.
	 */
	private String getPhotoPath(int index) {
		// An empty string means the index is out of range or has no file; callers check for it
		// before using the path.
		String photoPath = "";
        String[] photos = getResources().getStringArray(R.array.Gallery39492_photo_files);
        if(index >= 0 && index < photos.length && !photos[index].equals("")) {
        	final String prefix = "Gallery39492/gallery_" + "272284_182190_39492" + "/";
        	photoPath = prefix + photos[index];
        }
        return photoPath;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		boolean retVal = false;
		if (menu != null)
		{
			if (!captionsEnabled) menu.removeItem(R.id.captions);
			if (!wallpaperEnabled) menu.removeItem(R.id.set_as_wallpaper);
		}
		if (shareEnabled)
		{
			// Share is added in code rather than in the menu resource; captions and wallpaper come
			// from the resource and are removed when disabled.
			MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (item != null)
			{
				item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (item != null) {
					item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		retVal = super.onCreateOptionsMenu(menu);
		return retVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = false;

		switch(item.getItemId()) {
			case R.id.captions:
				// XOR with true flips the flag. The current page fades its caption in or out; the
				// others change without animation and only if their fragment is still alive,
				// which avoids creating fragments just to change their caption.
				captionsVisible ^= true;
				int currentIndex = pager.getCurrentItem();
				updateFragment(currentIndex, captionsVisible, true);
				// Unlike updateFragment, this loop reads the weak map and never instantiates pages
				// that are not already alive.
				for(int i = 0; i < pagerAdapter.getCount(); i++) {
					Fragment fragment = null;
					WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
					if(ref != null) fragment = ref.get();
					PhotoViewerFragment photo = (PhotoViewerFragment) fragment;
					if(i != currentIndex && photo != null) photo.setCaptionsVisible(captionsVisible, false);
				}
				retVal = true;
				break;

			case R.id.set_as_wallpaper:
				ensureStoragePermission();
				retVal = true;
				break;

			case R.id.share:
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				retVal = true;
				break;

			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}

		return retVal;
	}

	private void setWallpaper(int index) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.prefersChooser()) {
			if (wallpaperEnabled)
			{
				String assetFile = getPhotoPath(index);
				if (assetFile != "") {
					// In this branch wallpaperEnabled is true, so the copy is always named after
					// "wallpaper", e.g. wallpaper.jpg, wallpaper1.jpg.
					Uri savedUri = saveImage(index, wallpaperEnabled);
					if (savedUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
                    File source = new File(savedUri.getPath());
                    String mediaPath = source.getAbsolutePath();
                    Uri contentUri = null;
                    // The saved copy is looked up in MediaStore by its file path. If the scanner
                    // has not indexed it yet but the file exists, a row is inserted so the chooser
                    // receives a content URI rather than a file URI.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{mediaPath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                    } else if (source.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA, mediaPath);
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
					if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Receiving apps need these grants to open the MediaStore URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent intentChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intentChooser);
                        } catch (ActivityNotFoundException x) {
							// When no activity can handle ACTION_ATTACH_DATA, the alternative
							// handler is tried first, and only then the wallpaper is set directly
							// from the asset stream.
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.showFallback(this);
							} else {
								try {
									if (assetFile != "") {
										try {
											// The flag is raised before setStream so the
											// ACTION_WALLPAPER_CHANGED broadcast that follows is
											// reported as our success; the catch lowers it again
											// so a failure does not leave a stale success toast
											// waiting.
											wallpaperPending = true;
											AssetManager assets = getResources().getAssets();
											InputStream stream = assets.open(assetFile);
			
											WallpaperManager wpmgr = WallpaperManager.getInstance(this);
											try {
												wpmgr.setStream(stream);
											} finally {
												stream.close();
											}
											getActivityTitleForAnalytics();
										} catch (IOException e) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e) {
									// ignored
								}
							}
                        }
                    }
				}
			}
		} else if (wallpaperEnabled) {
			String assetFile = getPhotoPath(index);
			if (assetFile != "") {
				try {
					wallpaperPending = true;
					AssetManager assets = getResources().getAssets();
					InputStream stream = assets.open(assetFile);

					WallpaperManager wpmgr = WallpaperManager.getInstance(this);
					try {
						wpmgr.setStream(stream);
					} finally {
						stream.close();
					}
					getActivityTitleForAnalytics();
				} catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * A private receiver that reports when a requested wallpaper has been set.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context ctx, Intent intent) {
			// ACTION_WALLPAPER_CHANGED arrives for any wallpaper change, so the toast is shown
			// only while this activity has a request pending, and only once per request.
			if(wallpaperPending) {
				Toast.makeText(ctx, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// Item ids are 0 in every group, so onContextItemSelected routes by group id: 1 is
		// wallpaper, 3 is share.
		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState != null) outState.putBoolean("CaptionState", captionsVisible);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Uses the same key and default as onCreate, so both restore paths agree.
		if(savedInstanceState != null)
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);

		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int currentItem = pager.getCurrentItem();

		if (currentItem != -1)
		{
			switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled)
				{
					ensureStoragePermission();
				}
					return true;
				// Group 2 is consumed without any action.
				case 2:
					return true;
				case 3:
					if (shareEnabled)
					{
						Intent intent = createShareIntent(currentItem);
						if (intent != null)
						{
							startActivity(intent);
						}
					}
					return true;
				default:
					return super.onContextItemSelected(item);
		}
	}
		else
			return super.onContextItemSelected(item);
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 2)
        {
            // grantResults is empty when the permission request was interrupted, so the length
            // check must come before indexing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                setWallpaper(pager.getCurrentItem());
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

	@Override
	protected boolean isParentReachable() {
		return parentHelper.isReachable(this, "material");
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
    }

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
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
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}

	@Override
	protected int getDetailOverridesResId() {
		int retVal = super.getDetailOverridesResId();

		switch(retVal) {
			// Unpinned detail styles are mapped to their pinned counterparts; any other style
			// passes through unchanged.
			case R.style.DetailOverrides_UnpinnedWithBackgroundImage:
				retVal = R.style.DetailOverrides_PinnedWithBackgroundImage;
				break;

			case R.style.DetailOverrides_UnpinnedNoImage:
				retVal = R.style.DetailOverrides_PinnedNoImage;
				break;

			default:
				break;
		}

		return retVal;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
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
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// Loads into the same layout and ad unit as onCreate.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
	}

}
