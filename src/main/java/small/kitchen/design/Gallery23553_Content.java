/*
 * Shows a set of bundled asset photos in a swipeable pager, with options to toggle captions, share
 * the current photo, or set it as the device wallpaper, reachable from both the options menu and
 * the context menu. Photo paths come from a string-array resource joined to a fixed asset folder.
 * The inner adapter builds one fragment per entry and keeps weak references to them, so a caption
 * toggle can reach every live page. Setting the wallpaper first checks the external-storage write
 * permission, then either streams the asset straight to WallpaperManager or exports it to public
 * storage and offers a set-as chooser. A receiver registered in onCreate and unregistered in
 * onDestroy reports success while wallpaperPending is set, and captionState survives recreation
 * through the saved-state bundle.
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
import android.net.Uri;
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
import android.view.MenuItem;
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
 * An instance of this activity displays photos, allows the user to toggle the display of their captions and gives them the options
 * to set a photo as the background wallpaper for their device or to share it using any app they have on their device designed to
 * support the ACTION_SEND intent.
 */
public class Gallery23553_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
	{
	/**
	 * Shared by every instance of this activity; isParentReachable queries it with the key
	 * "material".
	 */
	private static AndromoActivity.ParentReachabilityChecker reachabilityChecker = new AndromoActivity.ParentReachabilityChecker();
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int selectedIndex = -1;
	/**
	 * When true, onCreate opens the pager at the "index_position" extra from the launching intent.
	 */
	private boolean useIntentIndex = true;
	/**
	 * Evaluated once when the instance is built; it decides whether the wallpaper menu items exist
	 * and whether applyWallpaper does anything.
	 */
	private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareEnabled = true;
	private boolean captionsEnabled = true;
	/**
	 * Final, so the instance registered in onCreate is the same one unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	/**
	 * Set to 2 just before any permission request; onRequestPermissionsResult matches that same
	 * literal.
	 */
	private int permissionRequestCode;
	/**
	 * Set true just before a direct WallpaperManager write, and cleared either on an IOException
	 * or by WallpaperReceiver after it shows its success toast.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Current caption visibility for all pages. The captions menu item flips it, it is saved under
	 * "CaptionState", and getItem passes it to each page it creates.
	 */
	private boolean captionState = captionsEnabled;
	/**
	 * Null until onCreate fetches it; getItem hands it to every fragment it creates.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Copies the asset photo at position into a Pictures subfolder and returns its file URI.
	 * Returns null when there is no path for the position, no target file could be built, or the
	 * copy throws.
	 */
	private Uri exportPhoto(int position, boolean asWallpaper)
		{
		String sourcePath = getPhotoPath(position);
		Uri sourceUri;
		Uri destUri = null;
		File destFile = null;
		String destFileName;
		String destFileExtension;
		File destDir;
		String destDirPath;
		AssetFileDescriptor assetFileDescriptor;
		// An empty path means the index is out of range or its array entry is blank; destUri then
		// stays null and null is returned.
		if (sourcePath != "")
			{
			sourceUri = Uri.parse(sourcePath);
			if (sourceUri != null)
				{
				destFileName = sourceUri.getLastPathSegment();
				// The extension keeps its dot, so a last segment of "room.png" gives ".png".
				destFileExtension = destFileName.substring(destFileName.lastIndexOf("."));
				// A wallpaper export keeps the extension but replaces the base name, so "room.png"
				// is written as "wallpaper.png", or as "wallpaper1.png" if that name is already
				// taken.
				if (asWallpaper)
					{
					if (destFileName == null || "".equals(destFileName))
						{
						destFileName = "wallpaper";
						destFileExtension = ".jpg";
						}
					else
						{
						destFileExtension = destFileName.substring(destFileName.lastIndexOf("."));
						destFileName = "wallpaper";
						}
					}
				else
					{
					if (destFileName == null || "".equals(destFileName))
						{
						destFileName = "image";
						destFileExtension = ".jpg";
						}
					}
				// API 8 and later use the platform's public Pictures directory; older builds
				// assemble the same Pictures path by hand from the storage root.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
					{
					destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.
							DIRECTORY_PICTURES), File.separator + "Small Kitchen Design");
					}
				else
					{
					destDir = new File(Environment.getExternalStorageDirectory() + File.separator +
							"Pictures" + File.separator + "Small Kitchen Design");
					}
				// The mkdirs result is not checked. If the folder cannot be created, opening the
				// output file throws an IOException, and the catch below returns null.
				if (!destDir.exists())
					{
					destDir.mkdirs();
					}
				destDirPath = destDir.getAbsolutePath();
				if (destDirPath != null)
					{
					destDirPath = uniqueFileUri(destDirPath, destFileName, destFileExtension);
					}
				if (destDirPath != null)
					{
					destUri = Uri.parse(destDirPath);
					if (destUri != null)
						{
						destFile = new File(destUri.getPath());
						}
					}
				if (destFile != null)
					{
					try
						{
						// openFd throws an IOException for an asset that was packaged compressed;
						// that case lands in the catch and returns null.
						assetFileDescriptor = getResources().getAssets().openFd(sourcePath);
						copyStream(assetFileDescriptor, destFile);
						// The media scan runs asynchronously. applyWallpaper does not wait for it,
						// which is why it inserts a MediaStore row itself when its lookup finds
						// none.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri));
						}
					catch (IOException e)
						{
						e.printStackTrace();
						return null;
						}
					}
				}
			}
		return destUri;
		}

	private static String uniqueFileUri(String parentDirPath, String fileName, String fileExtension)
		{
		String testFileName = fileName + fileExtension;
		File testFile = new File(parentDirPath, testFileName);
		int testSuffix = 0;
		while (testFile.exists())
			{
			testFileName = fileName + (++testSuffix) + fileExtension;
			testFile = new File(parentDirPath, testFileName);
			
			}
		return "file://" + parentDirPath + File.separator + testFileName;
		}

	/**
	 * If write permission is already granted, the wallpaper for the current page is applied at
	 * once. Otherwise the permission is requested, after an explanation dialog when Android says a
	 * rationale is due, and applyWallpaper runs later from onRequestPermissionsResult.
	 */
	private void setWallpaperWithPermission()
		{
		String permission;
		// This must stay equal to the case 2 label in onRequestPermissionsResult, or a granted
		// request is never acted on.
		permissionRequestCode = 2;
		permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
			{
			if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
				{
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
					{
					public void onClick(DialogInterface dialog, int which)
						{
						// Only the positive button goes on to request the permission; cancel falls
						// to default, and the wallpaper action is dropped.
						switch (which)
							{
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery23553_Content.this, 
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
										permissionRequestCode);
								break;
							default:
								break;
							}
						}
					};
				new android.support.v7.app.AlertDialog.Builder(this)
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, listener)
					.setNegativeButton(android.R.string.cancel, listener)
					.create().show();
				}
			else
				{
				ActivityCompat.requestPermissions(this,
						new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						permissionRequestCode);
				}
			}
		else
			{
			applyWallpaper(pager.getCurrentItem());
			}
		}

	/**
	 * The bounds check lets onPageScrolled pass position + 1 past the last page harmlessly.
	 * instantiateItem returns the existing fragment for the position or creates one through
	 * getItem, and it records the weak reference as a side effect.
	 */
	private void refreshPhotoFragment(int position, boolean withCaptions, boolean animate)
		{
		PhotoViewerFragment photoFragment;
		if ((position >= 0) && (position < this.pagerAdapter.getCount()))
			{
			photoFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
			if (photoFragment != null)
				{
				photoFragment.setCaptionsVisible(withCaptions, animate);
				}
			}
		}

	@Override
	protected String getActivityTitleForAnalytics()
		{
		return getString(R.string.Gallery23553_activity_title);
		}

	/**
	 * Swaps the two unpinned detail styles for their pinned counterparts; any other style id from
	 * the superclass passes through unchanged.
	 */
	@Override
	protected int getDetailOverridesResId()
		{
		int id = super.getDetailOverridesResId();
		if (id == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			{
			id = R.style.DetailOverrides_PinnedWithBackgroundImage;
			}
		else
			{
			if (id == R.style.DetailOverrides_UnpinnedNoImage)
				{
				id = R.style.DetailOverrides_PinnedNoImage;
				}
			}
		return id;
		}

	@Override
	public String[] getParentClassNamesArray()
		{
		return getResources().getStringArray(R.array.activity_000_classes);
		}

	@Override
	protected String getActivityTypeForAnalytics()
		{
		return "Photo";
		}

	protected boolean getHandleCustomWindowColor()
		{
		return false;
		}

	protected boolean isDetailActivity()
		{
		return true;
		}

	@Override
	protected boolean isParentReachable()
		{
		return reachabilityChecker.isReachable(this, "material");
		}

	@Override
	protected boolean isToolbarEnabled()
		{
		return true;
		}

	/**
	 * Copies in 8192-byte chunks until read returns -1, then closes both streams in finally. Any
	 * IOException is printed and rethrown, so exportPhoto sees it and returns null.
	 */
	private static void copyStream(AssetFileDescriptor source, File dest) throws IOException
		{
		InputStream in = null;
		OutputStream out = null;

		try
			{
			in = new BufferedInputStream(source.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));

			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
				{
				out.write(buf, 0, len);
				}
			}
		catch (IOException e)
			{
			e.printStackTrace();
			throw e;
			}
		finally
			{
			try
				{
				if (in != null)
					{
					in.close();
					}
				if (out != null)
					{
					out.close();
					}
				}
			catch (IOException e)
				{
				e.printStackTrace();
				throw e;
				}
			}
		}

	/**
	 * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI formed by
	 * appending the asset path to the provider authority, and wraps it in a chooser. It returns
	 * null when sharing is disabled or the index has no photo, and both callers then skip
	 * startActivity.
	 */
	private Intent createShareIntent(int index)
		{
		Intent photoIntent = null;
		if (shareEnabled)
			{
			if (shareEnabled)
				{
				photoIntent = new Intent(Intent.ACTION_SEND);
				photoIntent.setType("image/jpeg");
				String assetPath = getPhotoPath(index);
				if (assetPath != "")
					{
					photoIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + 
							assetPath));
					}
				else
					{
					photoIntent = null;
					}
				}
			else
				{
				photoIntent = null;
				}
			}
		if (photoIntent != null)
			{
			return Intent.createChooser(photoIntent, getString(R.string.share_using));
			}
		else
			{
			return null;
			}
		}

	/**
	 * For example, index 0 with the entry "a.jpg" yields the asset folder followed by "a.jpg". A
	 * negative index, an index past the end or a blank entry yields "", which the callers treat as
	 * having no photo.
	 */
	private String getPhotoPath(int index)
		{
		String path = "";
		String assetDir = "Gallery23553/gallery_272284_182190_23553/";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery23553_photo_files);
		if ((index >= 0) && (index < photoFiles.length) && (!photoFiles[index].equals("")))
			{
			path = assetDir + photoFiles[index];
			}
		return path;
		}

	@Override
	public boolean onContextItemSelected(MenuItem item)
		{
		Intent photoIntent;
		int index = pager.getCurrentItem();
		if (index != -1)
			{
			// The group ids match the menu.add calls in onCreateContextMenu: 1 is wallpaper and 3
			// is share. No item is added with group 2, so that case only consumes the event.
			switch (item.getGroupId())
				{
				case 1:
					if (wallpaperEnabled)
						{
						setWallpaperWithPermission();
						}
					return true;
				case 2:
					return true;
				case 3:
					if (shareEnabled)
						{
						photoIntent = createShareIntent(index);
						if (photoIntent != null)
							{
							startActivity(photoIntent);
							}
						}
					return true;
				default:
					return super.onContextItemSelected(item);
				}
			}
		return super.onContextItemSelected(item);
		}

	@Override
	public void onCreate(Bundle savedInstanceState)
		{
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery23553_activity_title);
		// A restored bundle supplies the caption state, defaulting to true when the key is absent;
		// a fresh start uses captionsEnabled.
		if (savedInstanceState != null)
			{
			captionState = savedInstanceState.getBoolean("CaptionState", true);
			}
		else
			{
			captionState = captionsEnabled;
			}
		// Fetched before the adapter is attached, because getItem passes this loader to every page
		// it builds.
		imageLoader = ImageLoader.getInstance(this);
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, filter);
		this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		this.pager = (PhotoViewPager) findViewById(R.id.pager);
		// A 16dp gap between pages, converted to pixels for this screen; at a density of 2.0 it
		// becomes 32 px.
		int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		pager.setPageMargin(pageMarginPx);
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);
		int index = -1;
		// A missing extra or -1 leaves the pager on its first page. Passing false to
		// setCurrentItem jumps straight to the page instead of scrolling through the earlier ones.
		if (useIntentIndex)
			{
			Bundle extras = getIntent().getExtras();
			if (extras != null)
				{
				index = extras.getInt("index_position", -1);
				}
			if (index != -1)
				{
				pager.setCurrentItem(index, false);
				}
			}
		// onDelayedAdLoad repeats this same call against the same layout.
		AdLoader.loadAd(Gallery23553_Content.this,
				(LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
		}

	@Override
	public void onCreateContextMenu(ContextMenu menu, android.view.View view,
			ContextMenu.ContextMenuInfo menuInfo)
		{
		super.onCreateContextMenu(menu, view, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled)
			{
			// The group ids 1 and 3 are what onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
			}
		if (shareEnabled)
			{
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
			}
		}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
		{
        // The inflated menu is trimmed of the caption and wallpaper items when those features are
        // off. The share item is added in code under R.id.share, so onOptionsItemSelected routes
        // it, and it always shows on the app bar with a share icon.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null)
            {
            if (captionsEnabled == false)
            	{
            	menu.removeItem(R.id.captions);
            	}
        	if (wallpaperEnabled == false)
        		{
        		menu.removeItem(R.id.set_as_wallpaper);
        		}
            }
		if (shareEnabled)
			{
			MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (shareItem != null)
				{
				shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				}
			if (shareItem != null)
                {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
			}
		return super.onCreateOptionsMenu(menu);
		}
	
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(Gallery23553_Content.this,
				(LinearLayout) findViewById(R.id.contentAdLayout), AdUnitIds.CONTENT);
    }

	@Override
	public void onDestroy()
		{
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so each instance registers and
		// unregisters exactly one receiver.
		this.unregisterReceiver(wallpaperReceiver);
		}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
		{
		switch (item.getItemId())
			{
			case R.id.set_as_wallpaper:
				// Goes through the same permission check as the context-menu path before any file
				// is written.
				setWallpaperWithPermission();
				return true;
			case R.id.share:
				Intent shareIntent = createShareIntent(pager.getCurrentItem());
				if (shareIntent != null)
					{
					startActivity(shareIntent);
					}
				return true;
			case R.id.captions:
				PhotoViewerFragment photoFragment;
				// The current page is refreshed with animate set to true, and every other live
				// fragment with false. Cleared or collected references are skipped. Pages created
				// later get captionState through getItem.
				captionState = !captionState;
				int currentPosition = pager.getCurrentItem();
				refreshPhotoFragment(currentPosition, captionState, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++)
					{
					Fragment fragment = null;
					// fragmentRefs is keyed by page position. A position never instantiated gives
					// a null reference, and a destroyed page gives a reference whose get() returns
					// null; both are skipped below.
					WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
					if (fragmentRef != null)
						{
						fragment = fragmentRef.get();
						}
					photoFragment = (PhotoViewerFragment) fragment;
					if (i != currentPosition && photoFragment != null)
						{
						photoFragment.setCaptionsVisible(captionState, false);
						}
					}
				return true;
			default:
                return super.onOptionsItemSelected(item);
			}
		}

	@Override
	protected void onPause()
		{
		super.onPause();
		}

	@Override
	public void onPageSelected(int position)
		{
		// Clears the pager's pendingState and applies the current caption state to the page at
		// position.
		pager.pendingState = null;
		refreshPhotoFragment(position, captionState, false);
		}

	/**
	 * During a swipe the visible pages are position and position + 1, so both get the current
	 * caption state before the incoming page settles. An out-of-range position + 1 on the last
	 * page is ignored by refreshPhotoFragment.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		refreshPhotoFragment(position, captionState, false);
		refreshPhotoFragment(position + 1, captionState, false);
		}
	
	@Override
	public void onPageScrollStateChanged(int state)
		{
		}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults)
		{
		switch (requestCode)
			{
			case 2:
				// An empty result array, which an interrupted request produces, or a denial does
				// nothing. On a grant, the page current at that moment is used, not necessarily
				// the one showing when the request was made.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
					applyWallpaper(pager.getCurrentItem());
					}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
		{
		if (savedInstanceState != null)
			{
			// Reads the same key that onSaveInstanceState writes and onCreate already read, and
			// sets the field before super restores the view state.
			captionState = savedInstanceState.getBoolean("CaptionState", true);
			}
		super.onRestoreInstanceState(savedInstanceState);
		}

	@Override
	protected void onResume()
		{
		super.onResume();
		}

	@Override
	public void onSaveInstanceState(Bundle outState)
		{
		super.onSaveInstanceState(outState);
		if (outState != null)
			{
			// Saved under the key that onCreate and onRestoreInstanceState read back.
			outState.putBoolean("CaptionState", captionState);
			}
		}

	@Override
	protected void onStart()
		{
		super.onStart();
		}

	@Override
	protected void onStop()
		{
		super.onStop();
		}

	@Override
	public void onBackPressed()
		{
		super.onBackPressed();
		}

	@Override
	protected void setContentView()
		{
		// The layout must contain a PhotoViewPager with id pager and a LinearLayout with id
		// contentAdLayout, because onCreate casts both by id.
		setContentView(R.layout.photo_main);
		}

	private void applyWallpaper(int index)
		{
		// The direct WallpaperManager path is taken only below Gingerbread when WallpaperSupport
		// does not prefer a chooser. Every other case exports the photo and hands it to a set-as
		// chooser.
		if (wallpaperEnabled &&
				((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.prefersChooser()))
			{
			String photoPath = getPhotoPath(index);
			if (photoPath != "")
				{
				try
					{
					// Set before the write so that the ACTION_WALLPAPER_CHANGED broadcast
					// triggered by setStream finds the flag set and shows the success toast.
					wallpaperPending = true;
					InputStream inputStream = getResources().getAssets().open(photoPath);
					WallpaperManager wpManager = WallpaperManager.getInstance(this);
					try
						{
						wpManager.setStream(inputStream);
						}
					finally
						{
						inputStream.close();
						}
					getActivityTitleForAnalytics();
					}
				catch (IOException e)
					{
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		else
			{
			if (wallpaperEnabled)
				{
				String photoPath;
				Uri imageUri;
				File imageFile;
				Cursor photoCursor;
				ContentValues values;
				Uri resultUri = null;
				int imageId;
				photoPath = getPhotoPath(index);
				if (photoPath != "")
					{
					// Here wallpaperEnabled is always true, so the export is named "wallpaper"
					// plus the original extension.
					imageUri = exportPhoto(index, wallpaperEnabled);
					if (imageUri == null)
						{
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
						}
					imageFile = new File(imageUri.getPath());
					String imageFilePath = imageFile.getAbsolutePath();
					// Looks up the exported file's MediaStore row by its absolute path in the DATA
					// column. If the media scan has not yet indexed it, the query finds no row and
					// the code inserts one below.
					photoCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]
							{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{imageFilePath},
							null);
					if ((photoCursor != null) && photoCursor.moveToFirst())
						{
						imageId = photoCursor.getInt(photoCursor.getColumnIndex(MediaStore.Images.Media._ID));
						// The row id is appended to the images content URI, so id 42 gives
						// EXTERNAL_CONTENT_URI followed by "/42".
						resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
						}
					else if (imageFile.exists())
						{
						values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imageFilePath);
						resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					// Closed after the id has been read, on both the found and the insert
					// branches.
					if (photoCursor != null)
						{
						photoCursor.close();
						}
					if (resultUri != null)
						{
						Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
						wallpaperIntent.setDataAndType(resultUri, "image/*");
						wallpaperIntent.putExtra("mimeType", "image/*");
						// The read grant lets whichever app the user picks open the MediaStore
						// content URI.
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						wallpaperIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent wallpaperChooserIntent = Intent.createChooser(wallpaperIntent, getString(
								R.string.set_as_chooser_title));
						wallpaperChooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try
							{
							startActivity(wallpaperChooserIntent);
							}
						catch (ActivityNotFoundException anf)
							{
							// Reached when no installed app handles ACTION_ATTACH_DATA.
							// WallpaperSupport's fallback is preferred; otherwise the asset is
							// streamed directly, as on the pre-Gingerbread path.
							if (WallpaperSupport.hasFallback())
								{
								WallpaperSupport.showFallback(this);
								}
							else
								{
								try
									{
									if (photoPath != "")
										{
										try
											{
											wallpaperPending = true;
											InputStream inputStream = getResources().getAssets().open(photoPath);
											WallpaperManager wpManager = WallpaperManager.getInstance(this);
											try
												{
												wpManager.setStream(inputStream);
												}
											finally
												{
												inputStream.close();
												}
											getActivityTitleForAnalytics();
											}
										catch (IOException e)
											{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).
													show();
											}
										}
									}
								catch (NullPointerException e)
									{
									// do nothing
									}
								}
							}
						}
					}
				}
			}
		}

	/**
	 * FragmentStatePagerAdapter saves and destroys off-screen pages. This subclass also tracks
	 * which fragment is live at each position, so the activity can update captions on pages other
	 * than the current one.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
		{
		/**
		 * Keyed by page position. Entries are cleared rather than removed when a page is
		 * destroyed, so a present key can still hold an empty reference.
		 */
		Map<Integer, WeakReference<Fragment>> fragmentRefs;

		public PhotoPagerAdapter(FragmentManager fm)
			{
			super(fm);
			fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
			}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
			{
			super.destroyItem(container, position, object);
			WeakReference<Fragment> weakReference = fragmentRefs.get(position);
			if (weakReference != null)
				{
				weakReference.clear();
				}
			}
		
		/**
		 * Re-reads the same string array that getPhotoPath uses, so the page count and the path
		 * lookup always agree.
		 */
		public int getCount()
			{
			return getResources().getStringArray(R.array.Gallery23553_photo_files).length;
			}

		/**
		 * File, title and caption are taken at the same index, so the titles and captions arrays
		 * must be at least as long as the files array. The current captionState is passed in, so
		 * pages created after a toggle already match it.
		 */
		public Fragment getItem(int position)
			{
			PhotoViewerFragment photoFragment = null;
			Resources res = getResources();
			if (res != null)
				{
				String[] photoFiles = res.getStringArray(R.array.Gallery23553_photo_files);
				String[] photoTitles = res.getStringArray(R.array.Gallery23553_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery23553_photo_captions);
				if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null))
					{
					photoFragment = PhotoViewerFragment.newInstance("Gallery23553/gallery_272284_182190_23553/" +
							photoFiles[position], photoTitles[position], photoCaptions[position],
							captionState, imageLoader);
					}
				}
			return photoFragment;
			}
		
		/**
		 * Whether the fragment is reused or newly built, any older reference stored for this
		 * position is cleared and replaced with one to the fragment returned now.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position)
			{
			Object photoFragment = super.instantiateItem(container, position);
			if (photoFragment != null)
				{
				WeakReference<Fragment> weakReference;
				PhotoViewerFragment castFragment = (PhotoViewerFragment) photoFragment;
				weakReference = fragmentRefs.get(position);
				if (weakReference != null)
					{
					weakReference.clear();
					}
				fragmentRefs.put(position, new WeakReference<Fragment>(castFragment));
				}
			return photoFragment;
			}
		}

	/**
	 * ACTION_WALLPAPER_CHANGED arrives for any wallpaper change. A toast is shown only while
	 * wallpaperPending is set, and clearing the flag keeps it to one toast per direct set.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver
		{
		public void onReceive(Context context, Intent intent)
			{
			if (wallpaperPending)
				{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).
						show();
				wallpaperPending = false;
				}
			}
		}
	}
