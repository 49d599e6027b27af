/*
 * Shows the photos of one gallery in a swipeable pager, one PhotoViewerFragment per page, built
 * from three parallel string arrays of file names, titles and captions whose files sit under a
 * fixed assets folder. The options and context menus toggle captions, share the current photo
 * through a content Uri, or set it as wallpaper. Caption visibility lives in captionsVisible, is
 * saved under "CaptionState", and is pushed to live fragments through the adapter's weak map keyed
 * by position. Setting a wallpaper first checks storage permission, then either streams the asset
 * straight into WallpaperManager or copies it to the public Pictures folder and offers an
 * ACTION_ATTACH_DATA chooser. A receiver registered in onCreate and unregistered in onDestroy
 * confirms a direct change with a toast.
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
import android.os.Build;
import android.os.Bundle;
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

public class Gallery39497_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager viewPager;
	int pendingIndex = -1;
	/**
	 * Set to 2 before any request, so the rationale dialog's listener, which runs later, sends the
	 * same code that onRequestPermissionsResult matches.
	 */
	private int permissionRequestCode;
	/**
	 * While true, onCreate jumps to the page given by the "index_position" intent extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Decided once when the activity is built; it gates the wallpaper menu items and both branches
	 * of setAsWallpaper.
	 */
	private boolean wallpaperAllowed = !DeviceCapabilities.isWallpaperUnsupported();
	private boolean shareAllowed = true;
	/**
	 * Starting caption state, and also whether the captions toggle stays in the options menu.
	 */
	private boolean captionsDefault = true;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();
	/**
	 * Set just before a direct setStream call and cleared on failure or by the receiver, so only
	 * wallpaper changes made here produce the success toast.
	 */
	private boolean wallpaperPending = false;
	private boolean captionsVisible = captionsDefault;
	/**
	 * Obtained in onCreate and handed to every fragment that getItem creates.
	 */
	private ImageLoader imageLoader = null;

	/**
	 * Static, so one checker is shared by every instance of this activity.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new ParentReachabilityChecker();

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Maps the unpinned detail styles to their pinned counterparts.
	 */
	@Override
	protected int getDetailOverridesResId() {
		// Only the two unpinned styles are remapped; any other id from the super class passes
		// through unchanged.
		int defaultId = super.getDetailOverridesResId();
		if (defaultId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			return R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (defaultId == R.style.DetailOverrides_UnpinnedNoImage) {
			return R.style.DetailOverrides_PinnedNoImage;
		}
		return defaultId;
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery39497_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	public String[] getParentClassNamesArray() {
		// These class names are the activities this detail screen treats as its parents.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Asks for storage permission if it is missing, otherwise sets the
	 * current photo as wallpaper right away.
	 */
	private void setWallpaperIfPermitted() {
		permissionRequestCode = 2;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// When a rationale is due, a dialog explains the request first, and only its OK button
			// goes on to ask; Cancel shares the listener but the switch ignores it, so nothing is
			// requested.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);
				DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								ActivityCompat.requestPermissions(Gallery39497_Content.this,
										new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
								break;
						}
					}
				};
				new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok, onClickListener)
						.setNegativeButton(android.R.string.cancel, onClickListener)
						.create()
						.show();
			}
			else {
				// The literal 2 equals permissionRequestCode, so both request paths land in the
				// same case of onRequestPermissionsResult.
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
						2);
			}
		}
		else {
			// Permission is already held, so the page showing now becomes the wallpaper at once.
			setAsWallpaper(viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
										   int[] grantResults) {
		// Only code 2 is handled here; every other code goes to the super class.
		switch (requestCode) {
			case 2: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					setAsWallpaper(viewPager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setToolbarTitle(R.string.Gallery39497_activity_title);
		// A saved bundle wins on recreation; on a first launch the default applies.
		captionsVisible = bundle != null ? bundle.getBoolean("CaptionState", captionsDefault) : captionsDefault;
		imageLoader = ImageLoader.getInstance(this);

		// The receiver must stay registered for the whole life of the activity, because the
		// wallpaper broadcast can arrive after setStream returns; onDestroy unregisters it.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		viewPager = (PhotoViewPager) findViewById(R.id.pager);
		// 16 dp becomes pixels for the screen density, for example 32 px of gap between pages at
		// density 2.0.
		int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				16, getResources().getDisplayMetrics());

		viewPager.setPageMargin(pageMargin);
		// The adapter must be attached before setCurrentItem below, or there are no pages to jump
		// to.
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);


		if (restorePosition) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position", -1);
			}
			// -1 means no extra was given, so the pager keeps its first page; the jump is made
			// without a scroll animation.
			if (index != -1) {
				viewPager.setCurrentItem(index, false);
			}
		}

		// The ad is loaded into the content layout that the photo_main layout provides.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdUnitIds.CONTENT);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Both items use item id 0, so the group id (1 for wallpaper, 3 for share) is what
		// onContextItemSelected switches on.
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperAllowed) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareAllowed) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

	/**
	 * Pushes a caption state into the fragment at one position. The range check lets callers pass
	 * positions past either end, such as index + 1 on the last page, without effect;
	 * instantiateItem returns the existing fragment or creates one, and also refreshes the
	 * adapter's weak entry.
	 */
	private void updateFragmentAt(int index, boolean captionsVisible, boolean animate) {
		PhotoViewerFragment fragment;
		if (index >= 0 && index < pagerAdapter.getCount()) {
			fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
			if (fragment != null) {
				fragment.setCaptionsVisible(captionsVisible, animate);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		if (bundle != null) {
			// The same key is read back in onCreate and onRestoreInstanceState.
			bundle.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With captions off by default the toggle item is removed from the inflated menu.
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperAllowed) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (shareAllowed) {
			// Share is added in code rather than inflated, and always shown in the toolbar with
			// its own icon.
			MenuItem share = menu.add(0, R.id.share, 0, R.string.options_menu_share);
			if (share != null) {
				share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share != null) {
					share.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case R.id.captions:
				// The flag flips first so that fragments getItem creates later are built with the
				// new state too.
				captionsVisible = !captionsVisible;
				int current = viewPager.getCurrentItem();
				// Only the page on screen animates; pages to either side change at once, so they
				// already match when swiped in.
				updateFragmentAt(current, captionsVisible, true);
				for (int i = 0; i < pagerAdapter.getCount(); i++) {
					PhotoViewerFragment fragment = pagerAdapter.getByPosition(i);
					if (i != current && fragment != null) {
						fragment.setCaptionsVisible(captionsVisible, false);
					}
				}
				return true;
			case R.id.set_as_wallpaper:
				setWallpaperIfPermitted();
				return true;
			case R.id.share:
				// createShareIntent returns null when the current page has no photo path, and then
				// nothing starts.
				Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The context menu acts on the page the pager shows now, not on the view it was opened
		// from.
		int index = viewPager.getCurrentItem();
		boolean handled = false;
		if (index != -1) {

			switch (item.getGroupId()) {
				case 1:
					if (wallpaperAllowed) {
						setWallpaperIfPermitted();
					}
					handled = true;
					break;
				case 2:
					handled = true;
					break;
				case 3:
					if (shareAllowed) {
						Intent share = createShareIntent(index);
						if (share != null) {
							startActivity(share);
						}
					}
					handled = true;
					break;
				default:
					break;
			}
		}
		// Groups 1 to 3 are reported as handled even when their action is switched off; any other
		// group goes to the super class.
		if (handled) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Builds an image/jpeg ACTION_SEND intent whose stream is a content Uri on the app's
	 * FileAssetProvider authority followed by the asset path, then wraps it in a chooser. For
	 * example, a file "a.jpg" gives
	 * ".../FileAssetProvider/Gallery39497/gallery_272284_182190_39497/a.jpg". It returns null when
	 * sharing is off or the index has no file.
	 */
	private Intent createShareIntent(int photoIndex) {
		Intent result = null;
		if (shareAllowed) {
			if (shareAllowed) {
				result = new Intent(android.content.Intent.ACTION_SEND);
				result.setType("image/jpeg");
				String file = getPhotoPath(photoIndex);
				if (file != "") {
					result.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + file));
				}
				else {
					result = null;
				}
			}
			if (result != null) {
				result = Intent.createChooser(result, getString(R.string.share_using));
			}
		}

		return result;
	}

	/* Returns a relative path to the photo, within the assets folder */
	private String getPhotoPath(int photoIndex) {
		// The empty result stands for an index out of range or a blank array entry; every caller
		// checks for it before using the path.
		String result = "";
		String[] photoFiles = getResources().getStringArray(R.array.Gallery39497_photo_files);
		if (photoIndex >= 0 && photoIndex < photoFiles.length && !photoFiles[photoIndex].equals("")) {
			result = "Gallery39497/gallery_272284_182190_39497/" + photoFiles[photoIndex];
		}
		return result;
	}

	/**
	 * Chooses between two routes. Before Gingerbread, when WallpaperSupport does not prefer a
	 * chooser, it streams the asset straight into WallpaperManager. Otherwise it copies the photo
	 * to a real file, finds or makes its MediaStore row, and lets the user pick an app through
	 * ACTION_ATTACH_DATA.
	 */
	private void setAsWallpaper(int photoIndex) {
		if (wallpaperAllowed) {
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
					&& !WallpaperSupport.prefersChooser()) {
				String file = getPhotoPath(photoIndex);
				if (file != "") {
					try {
						// Raised before setStream, so the ACTION_WALLPAPER_CHANGED broadcast that
						// follows finds it set.
						wallpaperPending = true;
						InputStream wallpaperAsset = getResources().getAssets().open(file);
						try {
							WallpaperManager.getInstance(this).setStream(wallpaperAsset);
						}
						finally {
							// The asset stream is closed whether setStream succeeds or throws.
							wallpaperAsset.close();
						}
						getActivityTitleForAnalytics();
					}
					catch (IOException e) {
						// Cleared so that a later wallpaper change made elsewhere shows no success
						// toast.
						wallpaperPending = false;
						Toast.makeText(this,
								R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else {
				if (wallpaperAllowed) {
					String file = getPhotoPath(photoIndex);
					if (file != "") {

						// An asset has no path on disk, so it is exported first to get a file that
						// MediaStore and other apps can reach.
						Uri newWallpaperUri = exportPhoto(photoIndex, wallpaperAllowed);
						if (newWallpaperUri == null) {
							Toast.makeText(this,
									R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
							return;
						}
						File photo = new File(newWallpaperUri.getPath());
						String filePath = photo.getAbsolutePath();

						// Looks up an existing MediaStore row whose DATA column equals the
						// exported file's absolute path.
						Cursor cursor = getContentResolver().query(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								new String[]{android.provider.MediaStore.Images.ImageColumns._ID},
								android.provider.MediaStore.Images.ImageColumns.DATA + "=? ",
								new String[]{filePath}, null);

						Uri uri = null;
						if (cursor != null && cursor.moveToFirst()) {
							// A row already exists, so the content Uri is the images collection
							// plus its _ID.
							int id = cursor.getInt(cursor
									.getColumnIndex(android.provider.MediaStore.MediaColumns._ID));

							uri = Uri.withAppendedPath(
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									String.valueOf(id));
						}
						else if (photo.exists()) {
							// No row yet: a new one is inserted holding only the file path, and
							// the insert returns its content Uri.
							ContentValues values = new ContentValues();

							values.put(android.provider.MediaStore.Images.Media.DATA, filePath);

							uri = getContentResolver().insert(
									android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
						// The cursor is closed after either branch, since its row id has already
						// been copied into uri.
						if (cursor != null) {
							cursor.close();
						}

						if (uri != null) {
							// ACTION_ATTACH_DATA with an image type lets the user pick the app
							// that sets the wallpaper; the read and write grants let that app open
							// the Uri.
							Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(uri, "image/*");
							intent.putExtra("mimeType", "image/*");
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							// NEW_TASK on the chooser lets it open as its own task.
							chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							getActivityTitleForAnalytics();
							try {
								startActivity(chooser);
							}
							catch (ActivityNotFoundException activityNotFoundException) {

								// No app accepts the chooser, so WallpaperSupport's fallback is
								// shown if it has one; otherwise the asset is streamed directly,
								// the same way as the pre-Gingerbread branch.
								if (WallpaperSupport.hasFallback()) {
									WallpaperSupport.showFallback(this);
								}
								else {
									// No app handles the chooser, so set the wallpaper directly
									try {
										if (file != "") {
											try {
												wallpaperPending = true;
												InputStream wallpaperAsset = getResources().getAssets().open(file);
												try {
													WallpaperManager.getInstance(this).setStream(wallpaperAsset);
												}
												finally {
													wallpaperAsset.close();
												}
												getActivityTitleForAnalytics();
											}
											catch (IOException e) {
												wallpaperPending = false;
												Toast.makeText(this,
														R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
											}
										}
									}
									catch (NullPointerException ignored) {
									}
								}
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Shows a confirmation when the wallpaper changes after this activity
	 * has set it.
	 */
	private final class WallpaperChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a change this activity started shows the toast; clearing the flag keeps later
			// changes quiet.
			if (wallpaperPending) {
				Toast.makeText(context,
						R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Copies an asset into a file through an 8 KB buffer. Both streams are closed in the finally
	 * block, and any IOException is printed and then rethrown, so the caller decides what a failed
	 * copy means.
	 */
	private static void copyAsset(AssetFileDescriptor srcFD, File dst) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			int bufferSize = 8 * 1024; // 8k copy buffer

			byte[] copyBuffer = new byte[bufferSize];

			in = new BufferedInputStream(srcFD.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));

			int read;
			// read returns how many bytes it filled, and exactly that many are written, so the
			// last chunk is not padded; a 20000-byte asset is copied as 8192, 8192 and then 3616
			// bytes.
			while ((read = in.read(copyBuffer)) != -1) {
				out.write(copyBuffer, 0, read);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}

				if (out != null) {
					out.close();
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Copies a photo into the public pictures folder and asks the media
	 * scanner to pick it up.
	 *
	 * @param photoIndex the index of the photo to copy
	 * @return Uri to the new copy of the photo
	 */
	private Uri exportPhoto(int photoIndex, boolean isWallpaper) {
		String photoPath = getPhotoPath(photoIndex);
		java.io.File destinationFile = null;
		Uri result = null;
		if (photoPath != "") {
			final String folderName = "Small Kitchen Design";
			// The asset path is parsed as a Uri only to take its last segment, the file name.
			Uri uri = Uri.parse(photoPath);
			if (uri != null) {
				String uriLastSegment = uri.getLastPathSegment();
				String baseFileName = "";
				String extension = uriLastSegment.substring(uriLastSegment.lastIndexOf("."));

				// Wallpaper copies are named "wallpaper" plus the original extension; for a source
				// "kitchen.png" the first copy is wallpaper.png and later ones wallpaper1.png,
				// wallpaper2.png and so on.
				if (isWallpaper) {
					if (uriLastSegment == null || "".equals(uriLastSegment)) {
						baseFileName = "wallpaper";
						extension = ".jpg";
					}
					else {
						baseFileName = "wallpaper";
						extension = uriLastSegment.substring(uriLastSegment.lastIndexOf("."));
					}
				}
				else {
					if (uriLastSegment == null || "".equals(uriLastSegment)) {
						baseFileName = "image";
						extension = ".jpg";
					}
					else {
						baseFileName = uriLastSegment;
					}
				}

				// This folder is world-readable, and should stick around when the app is uninstalled
				java.io.File exportFolder;

				// From Froyo the public Pictures directory comes from the platform; older builds
				// put together the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
					exportFolder = new java.io.File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
							java.io.File.separator + folderName);
				}
				else {
					exportFolder = new java.io.File(android.os.Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator + folderName);
				}

				if (!exportFolder.exists()) {
					// Creates the folder along with any missing parents.
					exportFolder.mkdirs();
				}

				String fileUri = exportFolder.getAbsolutePath();
				if (fileUri != null) {
					fileUri = uniqueFileUri(fileUri, baseFileName, extension);
				}


				if (fileUri != null) {
					result = Uri.parse(fileUri);
					if (result != null) {
						// The path part of the file Uri is the plain filesystem path the copy
						// writes to.
						destinationFile = new java.io.File(result.getPath());
					}
				}

				if (destinationFile != null) {
					try {
						// openFd works only on assets stored uncompressed in the package; a
						// compressed asset throws an IOException here, which ends in the catch
						// below.
						copyAsset(getResources().getAssets().openFd(photoPath), destinationFile);
						// The media scanner broadcast makes gallery apps index the new file.
						Intent broadCastIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);
						sendBroadcast(broadCastIntent);
					}
					catch (IOException e) {
						// A failed copy returns null, so no Uri of a missing file is handed out.
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Builds a file Uri in the folder from the base name and extension,
	 * inserting a counter after the base name while a file with that name exists.
	 *
	 * @param folder   The folder where the file will be located
	 * @param baseName The base name of the file
	 * @param ext      The file extension, including the dot
	 * @return A new file Uri that is safe to copy to without risk of overwriting
	 * an existing file
	 */
	private static String uniqueFileUri(String folder, String baseName, String ext) {
		File candidate = new File(folder, baseName + ext);

		for (int i = 1; candidate.exists(); i++) {
			candidate = new File(folder, baseName + i + ext);
		}

		return "file://" + folder + java.io.File.separator + candidate.getName();
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		// The shared static checker decides whether the parent activity can be reached, using the
		// "material" key.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public final void onPageScrollStateChanged(final int state) {

	}

	@Override
	public final void onPageScrolled(final int index, final float offset, final int pixels) {
		// During a drag the pages at index and index + 1 are both visible, so both are synced
		// without animation; updateFragmentAt ignores index + 1 past the last page.
		updateFragmentAt(index, captionsVisible, false);
		updateFragmentAt(index + 1, captionsVisible, false);

	}

	/**
	 * Clears viewPager.pendingState, then refreshes captions on the page at index.
	 */
	@Override
	public final void onPageSelected(final int index) {
		viewPager.pendingState = null;
		// The newly selected page is synced without animation.
		updateFragmentAt(index, captionsVisible, false);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		// A delayed ad load fills the same layout with the same unit as onCreate.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
				AdUnitIds.CONTENT);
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
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads the flag saved by onSaveInstanceState before the super class restores the view
			// state.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}

		super.onRestoreInstanceState(savedInstanceState);
	}


	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected void setContentView() {
		// The layout must contain R.id.pager as a PhotoViewPager and R.id.contentAdLayout as a
		// LinearLayout, since onCreate casts both.
		setContentView(R.layout.photo_main);
	}

	/**
	 * Creates a photo fragment on demand for each position and keeps only a weak reference to each
	 * by position, so the activity can reach live fragments without keeping destroyed ones alive.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Entries are replaced on instantiate and cleared on destroy but never removed, so a key
		 * can map to an empty reference.
		 */
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			Fragment result = null;
			Resources resources = getResources();
			if (resources != null) {
				// The three arrays are parallel and read by the same position, so titles and
				// captions need at least as many entries as the file array that getCount counts.
				String[] fileNames = resources.getStringArray(R.array.Gallery39497_photo_files);
				String[] titles = resources.getStringArray(R.array.Gallery39497_photo_titles);
				String[] captions = resources.getStringArray(R.array.Gallery39497_photo_captions);
				if (fileNames != null && titles != null && captions != null) {
					String file = "Gallery39497/gallery_272284_182190_39497/" + fileNames[position];
					String caption = captions[position];
					String title = titles[position];
					// New fragments take the current captionsVisible, so pages made after a toggle
					// match the rest.
					result = PhotoViewerFragment.newInstance(file, title, caption,
							captionsVisible, imageLoader);
				}
			}
			return result;
		}

		@Override
		public final int getCount() {
			// The count is read from resources on every call, so it always matches the array
			// getItem indexes.
			return getResources().getStringArray(R.array.Gallery39497_photo_files).length;

		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object pageFragment = super.instantiateItem(container, position);
			if (pageFragment != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) pageFragment;
				// Whether super returned a kept fragment or a new one, the old reference for this
				// position is cleared and replaced with one to the returned fragment.
				WeakReference<Fragment> reference = pageFragments.get(position);
				if (reference != null) {
					reference.clear();
				}
				pageFragments.put(position, new WeakReference<Fragment>(fragment));
			}
			return pageFragment;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// After destruction the entry is cleared, so getByPosition returns null for that page
			// until it is instantiated again.
			WeakReference<Fragment> reference = pageFragments.get(position);
			if (reference != null) {
				reference.clear();
			}
		}

		public PhotoViewerFragment getByPosition(int index) {
			WeakReference<Fragment> reference = pageFragments.get(index);
			// Null when the position was never tracked, was destroyed, or its fragment has been
			// collected.
			return reference != null ? (PhotoViewerFragment) reference.get() : null;
		}
	}

}
