/*
 * Shows the photos bundled in one asset folder as a grid or list of thumbnails. A tap opens a
 * detail activity, and a long press offers a context menu to set the photo as wallpaper or to
 * share it. onCreate sizes the thumbnails from the display and builds the layout manager and
 * PhotoAdapter. Each PhotoViewHolder reports taps to onItemClick and stores its adapter position
 * as the item id of its context menu items, which onContextItemSelected reads back. The wallpaper
 * action may wait for a storage permission, keeping the position in pendingPosition until
 * onRequestPermissionsResult resumes it. setAsWallpaper sets wallpaperPending, which the receiver
 * registered in onCreate clears when it shows a success toast.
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
import android.provider.MediaStore.Images.Media;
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

public class Gallery39497
	extends AndromoActivity
	implements ItemClickListener
{
	/**
	 * Built in onCreate only when the recycler view is found, so it stays null otherwise.
	 */
	PhotoAdapter adapter;

	protected RecyclerView recyclerView;

	protected RecyclerView.LayoutManager layoutManager;


	/**
	 * Static so the static nested PhotoViewHolder can read it when deciding which menu entries to
	 * add.
	 */
	private static boolean shareEnabled = true;
	/**
	 * Fixed once when the class loads; it gates the wallpaper menu entry, the context-menu handler
	 * and setAsWallpaper.
	 */
	private static boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();

	private static AndromoActivity.ParentReachabilityChecker parentChecker =
		new AndromoActivity.ParentReachabilityChecker();

	/**
	 * Set to 2 just before a wallpaper permission request; onRequestPermissionsResult handles that
	 * same code.
	 */
	int permissionRequestCode;
	/**
	 * Holds the adapter position across the permission request, which completes later in
	 * onRequestPermissionsResult.
	 */
	private int pendingPosition;


	int themeId = -1;
	private int selectedIndex = -1;
	/**
	 * Set true just before WallpaperManager.setStream and cleared on failure, so
	 * WallpaperChangeReceiver only shows its toast while this activity has a direct wallpaper
	 * write pending.
	 */
	private boolean wallpaperPending = false;
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();


	/**
	 * Both values are computed in onCreate from the display; the width becomes the edge length of
	 * each square thumbnail.
	 */
	private int columnWidth = 0;
	private int columnCount = 0;
	private int layoutMode = 1; // 0 = list, 1 = grid


	private Uri saveImageToPictures(int photoIndex, boolean forWallpaper)
	{
		String filePath = getPhotoPath(photoIndex);
		Uri destinationUri = null;
		File destinationFile = null;

		if( filePath == "" )
			return null;

		Uri sourceUri = Uri.parse(filePath);
		if( sourceUri == null )
			return null;

		String filename = sourceUri.getLastPathSegment();
		// The extension runs from the last dot, so "kitchen.png" gives ".png".
		String extension = filename.substring(filename.lastIndexOf("."));

		// For a wallpaper the file gets a fixed base name and keeps the original extension
		if( forWallpaper )
		{
			if( filename != null && !"".equals(filename) )
			{
				extension = filename.substring(filename.lastIndexOf("."));
				filename = "wallpaper";
			}
			else
			{
				filename = "wallpaper";
				extension = ".jpg";
			}
		}
		else if( filename == null || "".equals(filename) )
		{
			filename = "image";
			extension = ".jpg";
		}

		File saveFolder;
		// getExternalStoragePublicDirectory exists from API 8 (Froyo), so older builds assemble
		// the Pictures path by hand.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO )
		{
			saveFolder = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				File.separator + "Small Kitchen Design");
		}
		else
		{
			saveFolder = new File(
				Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Small Kitchen Design");
		}

		// Creates the whole folder chain on the first save.
		if( saveFolder.exists() == false )
		{
			saveFolder.mkdirs();
		}

		String destination = saveFolder.getAbsolutePath();
		if( destination != null )
			destination = uniqueFilePath(destination, filename, extension);

		if( destination != null )
		{
			destinationUri = Uri.parse(destination);
			if( destinationUri != null )
				destinationFile = new File(destinationUri.getPath());
		}

		// copy the asset data into the destination file
		if( destinationFile != null )
		{
			try
			{
				AssetFileDescriptor aFD = getResources().getAssets().openFd(filePath);
				copyAssetToFile(aFD, destinationFile);
				// The scan broadcast makes the new file visible to the gallery and to the
				// MediaStore lookup in setAsWallpaper.
				Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mediaScanIntent.setData(destinationUri);
				sendBroadcast(mediaScanIntent);
			}
			catch( IOException e )
			{
				e.printStackTrace();
				return null;
			}
		}

		return destinationUri;
	}

	private static String uniqueFilePath(String folder, String filename, String extension)
	{
		File candidate;
		int n = 0;
		String fullName = filename + extension;
		candidate = new File(folder, fullName);
		while( candidate.exists() )
		{
			n++;
			fullName = filename + n + extension;
			candidate = new File(folder, fullName);
		}
		return "file://" + folder + File.separator + fullName;
	}

	/**
	 * Streams the asset into the file through an 8 KB buffer until read returns -1. Errors from
	 * the copy or from closing are printed and rethrown to the caller. Both streams are closed in
	 * finally, input first.
	 */
	private static void copyAssetToFile(AssetFileDescriptor aFD, File destinationFile)
		throws IOException
	{
		OutputStream os = null;
		InputStream is = null;
		try
		{
			byte[] buffer = new byte[8192];
			int len;
			is = new BufferedInputStream(aFD.createInputStream());
			os = new BufferedOutputStream(new FileOutputStream(destinationFile));
			while( (len = is.read(buffer)) != -1 )
			{
				os.write(buffer, 0, len);
			}
		}
		catch( IOException ioEx )
		{
			ioEx.printStackTrace();
			throw ioEx;
		}
		finally
		{
			try
			{
				if( is != null )
				{
					is.close();
				}

				if( os != null )
				{
					os.close();
				}
			}
			catch( IOException ioEx )
			{
				ioEx.printStackTrace();
				throw ioEx;
			}
		}
	}


	/**
	 * Builds the asset-relative path "Gallery39497/gallery_272284_182190_39497/<name>" from the
	 * photo_files array. It returns an empty string when that entry is empty, and callers treat
	 * that as "no photo". A position outside the array throws ArrayIndexOutOfBoundsException.
	 */
	private String getPhotoPath(int position)
	{
		String[] photoFiles =
			getResources().getStringArray(small.kitchen.design.R.array.Gallery39497_photo_files);

		String path =
			("Gallery39497" + "/" + "gallery_272284_182190_39497" + "/" + photoFiles[position]);
		return (!photoFiles[position].equals("")) ? path : "";
	}

	/**
	 * Returns a chooser around an ACTION_SEND whose stream is a content URI made of the app's
	 * provider authority plus the asset path. Returns null when sharing is off or the index has no
	 * photo.
	 */
	private Intent getShareIntent(int position)
	{
		if( shareEnabled == false )
			return null;

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// The MIME type is image/jpeg for every photo, whatever its extension.
		shareIntent.setType("image/jpeg");
		String filePath = getPhotoPath(position);
		if( filePath == "" )
			return null;

		shareIntent.putExtra(Intent.EXTRA_STREAM,
			Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + filePath));
		return Intent.createChooser(shareIntent, getString(R.string.share_using));
	}

	/**
	 * Uses one of two routes. Below Gingerbread, when WallpaperSupport.prefersChooser() is false,
	 * the asset is streamed straight to WallpaperManager. Otherwise the photo is copied to
	 * Pictures, resolved to a MediaStore content URI and handed to an ACTION_ATTACH_DATA chooser.
	 */
	private void setAsWallpaper(int position)
	{
		if( wallpaperEnabled == false )
			return;

		if( (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) &&
				WallpaperSupport.prefersChooser() == false )
		{
			String filePath = getPhotoPath(position);
			if( filePath != "" )
			{
				try
				{
					// Set before setStream so the WALLPAPER_CHANGED broadcast that setStream
					// triggers finds the flag true.
					wallpaperPending = true;
					InputStream is = getResources().getAssets().open(filePath);
					WallpaperManager wpManager = WallpaperManager.getInstance(this);
					try
					{
						wpManager.setStream(is);
					}
					finally
					{
						is.close();
					}
					getActivityTitleForAnalytics();
				}
				catch( IOException ioEx )
				{
					wallpaperPending = false;
					Toast.makeText(this, small.kitchen.design.R.string.failed_to_set_wallpaper,
						Toast.LENGTH_LONG).show();
				}
			}
		}
		else
		{

			if( wallpaperEnabled == false )
				return;

			String filePath = getPhotoPath(position);
			if( filePath != "" )
			{
				// wallpaperEnabled is true here because of the early return, so the copy is saved
				// under the base name "wallpaper" with the asset's extension.
				Uri wallpaperUri = saveImageToPictures(position, wallpaperEnabled);
				if( wallpaperUri == null )
				{
					Toast.makeText(this, small.kitchen.design.R.string.failed_to_set_wallpaper,
						Toast.LENGTH_LONG).show();
					return;
				}
				File wallpaperFile = new File(wallpaperUri.getPath());
				String wallpaperPath = wallpaperFile.getAbsolutePath();
				// Looks up the MediaStore row whose DATA column equals the copy's absolute path,
				// to obtain a content URI that other apps can open.
				Cursor cursor = getContentResolver().query(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[]{Media._ID},
					Media.DATA + "=? ",
					new String[]{wallpaperPath}, null);

				Uri imageUri = null;
				// An existing row gives EXTERNAL_CONTENT_URI/<id>. Otherwise, if the file exists,
				// a new row holding only its path is inserted. If neither works, imageUri stays
				// null and nothing is launched.
				if( cursor != null && cursor.moveToFirst() )
				{
					int id = cursor.getInt(cursor.getColumnIndex(Media._ID));
					imageUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else if( wallpaperFile.exists() )
				{
					ContentValues values = new ContentValues();
					values.put(Media.DATA, wallpaperPath);
					imageUri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
				}
				if( cursor != null )
					cursor.close();

				if( imageUri != null )
				{
					Intent chooser;
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(imageUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					chooser = Intent.createChooser(intent,
						getString(small.kitchen.design.R.string.set_as_chooser_title));
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					getActivityTitleForAnalytics();
					try
					{
						startActivity(chooser);
					}
					catch( ActivityNotFoundException actEx )
					{
						// When no activity can take the chooser, WallpaperSupport's fallback is
						// shown if it has one. Otherwise the asset is streamed to WallpaperManager
						// as on the pre-Gingerbread route.
						if( WallpaperSupport.hasFallback() )
						{
							WallpaperSupport.showFallback(this);
						}
						else
						{
							try
							{
								String fallbackPath = getPhotoPath(position);
								if( fallbackPath != "" )
								{
									try
									{
										wallpaperPending = true;
										InputStream is =
											getResources().getAssets().open(fallbackPath);
										WallpaperManager wpManager = WallpaperManager.getInstance(this);
										try
										{
											wpManager.setStream(is);
										}
										finally
										{
											is.close();
										}
										getActivityTitleForAnalytics();
									}
									catch( IOException ioEx )
									{
										wallpaperPending = false;
										Toast.makeText(this, small.kitchen.design.R.string.failed_to_set_wallpaper,
											Toast.LENGTH_LONG).show();
									}
								}
							}
							catch( NullPointerException npEx )
							{
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Resolves the detail activity by class name and returns silently if it is not found.
	 * CLEAR_TOP and the "index_position" extra carry the tapped index into it.
	 */
	@Override
	public void onItemClick(int index)
	{
		Class galleryContentActivityClass = null;

		try
		{
			galleryContentActivityClass = Class.forName("small.kitchen.design.Gallery39497_Content");
		}
		catch( ClassNotFoundException e )
		{
		}

		if( galleryContentActivityClass == null )
			return;

		Intent startIntent = new Intent(this, galleryContentActivityClass);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startIntent.putExtra("index_position", index);

		Navigator.launch(this, startIntent);
	}


	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(small.kitchen.design.R.string.Gallery39497_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	/**
	 * Delegates to the shared static checker with the key "material".
	 */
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

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// The item id carries the adapter position and the group id picks the action (1 wallpaper,
		// 3 share), matching what onCreateContextMenu adds. NO_POSITION means the row had no
		// adapter position, so it goes to the superclass.
		int position = item.getItemId();

		if( position == RecyclerView.NO_POSITION )
		{
			return super.onContextItemSelected(item);
		}

		switch( item.getGroupId() )
		{
			case 1:
			{
				if( wallpaperEnabled )
				{

					// The request code and position are stored before any branch, so both the
					// dialog path and the direct request can resume through
					// onRequestPermissionsResult.
					permissionRequestCode = 2;
					pendingPosition = position;

					// With the permission already granted, the wallpaper is set at once. Otherwise
					// either a rationale dialog is shown first or the request is made directly.
					if( android.support.v4.content.ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
						PackageManager.PERMISSION_GRANTED )
					{
						if( ActivityCompat.shouldShowRequestPermissionRationale(
							this, Manifest.permission.WRITE_EXTERNAL_STORAGE) )
						{
							String message = getString(R.string.file_save_permission_request);

							// Both dialog buttons share this listener, but only the positive
							// button requests the permission; cancel leaves the wallpaper
							// unchanged.
							DialogInterface.OnClickListener onClickListener =
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch( which )
										{
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(
													Gallery39497.this,
													new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
													permissionRequestCode);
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
						else
						{
							ActivityCompat.requestPermissions(this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								permissionRequestCode);
						}
					}
					else
					{
						setAsWallpaper(position);
					}
				}
				return true;
			}

			// Group 2 is consumed without action; the shown holder adds only groups 1 and 3.
			case 2:
			{
				return true;
			}

			case 3:
			{
				if( shareEnabled == false )
					return true;

				Intent shareIntent = getShareIntent(position);
				if( shareIntent != null )
				{
					startActivity(shareIntent);
				}
				return true;
			}
		}

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
		// unregistering a receiver that was never registered throws IllegalArgumentException.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		// The theme id is resolved from the intent only while it is still unset.
		if( themeId == -1 )
		{
			themeId = ActivityIntents.getThemeId(this);
		}

		setToolbarTitle(R.string.Gallery39497_activity_title);
		recyclerView = (RecyclerView)findViewById(R.id.recycler);
		if( recyclerView != null )
		{
			// Fits three thumbnails across the shorter side, then rounds the column count up and
			// spreads the width evenly. On a 1920×1080 display, min(640, 360) = 360, 1920/360 = 5
			// < 5.33 gives 6 columns, and the width becomes 1920/6 = 320.
			WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			int thumbsPerShortSide = 3;
			columnWidth = Math.min((display.getWidth() / thumbsPerShortSide), (display.getHeight() / thumbsPerShortSide));
			columnCount = display.getWidth() / columnWidth;
			if( columnCount < ((double)display.getWidth() / columnWidth) )
				columnCount++;
			columnWidth = display.getWidth() / columnCount;

			recyclerView.setHasFixedSize(true);

			// Only mode 1 gives a grid with columnCount columns. Mode 0 and any other value
			// give a single-column list, and the spacing decoration below is added only in grid
			// mode.
			switch( layoutMode )
			{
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

			// The adapter receives the computed column width as the thumbnail edge length and this
			// activity as its click listener.
			adapter = new PhotoAdapter(this, columnWidth, this);
			if( layoutMode == 1 )
			{
				// The spacing decoration is built with the value 4 and added only in grid mode.
				int spacingDp = 4;
				final GridSpacingDecoration itemDecoration =
					new GridSpacingDecoration(this, spacingDp);
				recyclerView.addItemDecoration(itemDecoration);
			}
			recyclerView.setAdapter(adapter);
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Loads the ad again into the same contentAdLayout used in onCreate.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Code 2 resumes the wallpaper action for pendingPosition only if the first result is granted.
	 * An empty result array, as with a cancelled request, does nothing.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		switch( requestCode )
		{
			case 2:
			{
				if( grantResults.length > 0 &&
					grantResults[0] == PackageManager.PERMISSION_GRANTED )
					setAsWallpaper(pendingPosition);
				break;
			}

			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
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
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}


	/**
	 * Shows the success toast only while wallpaperPending is true, then clears it. Each pending
	 * write therefore gets at most one toast, and wallpaper changes started elsewhere get none.
	 */
	private final class WallpaperChangeReceiver
		extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if( wallpaperPending )
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}



	/**
	 * Serves one thumbnail per entry of the photo_index_files array. The positions it reports are
	 * used by the activity to index the photo_files array in getPhotoPath, so both arrays are read
	 * with the same positions.
	 */
	public static final class PhotoAdapter
		extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private ImageLoader imageCache = null;

		int fileListResId = R.array.Gallery39497_photo_index_files;

		String[] photoFiles;
		Resources resources;

		private int thumbSize;
		private ItemClickListener clickListener;

		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener)
		{
			inflater = LayoutInflater.from(context);
			imageCache = ImageLoader.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(fileListResId);
			thumbSize = thumbnailSize;
			clickListener = itemClickListener;
		}

		@Override
		public final int getItemCount()
		{
			return photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			// Get a reference to our holder
			PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
			if( holder != null )
			{
				if( holder.thumbnail != null )
				{
					final String folderName = "Gallery39497/gallery_272284_182190_39497";
					String rawFileName = photoFiles[position];
					String fileName = folderName + "/" + rawFileName;
					// The thumbnail's tag holds the asset path while loadDrawable returns no
					// drawable. A non-null cached drawable is shown at once and the tag is
					// cleared.
					ImageLoadTask imageTask = new ImageLoadTask(holder.thumbnail, fileName);
					holder.thumbnail.setTag(fileName);
					BitmapDrawable cachedImage = imageCache.loadDrawable(fileName, imageTask);
					if( cachedImage != null )
					{
						holder.thumbnail.setImageDrawable(cachedImage);
						holder.thumbnail.setTag(null);
					}
				}
			}
		}

		/**
		 * attachToRoot is false because RecyclerView attaches the item view itself.
		 */
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			// Inflate a new layout from our resources
			View view = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.index_grid_entry, viewGroup, false);


			return new PhotoViewHolder(view, thumbSize, clickListener);
		}


		/**
		 * Static, so it reads only the outer class's static flags; it reaches the activity only
		 * through the listener passed in.
		 */
		public static final class PhotoViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			private ItemClickListener photoClickListener;

			ImageView thumbnail = null;

			public PhotoViewHolder(View itemView, int thumbnailSize, ItemClickListener clickListener)
			{
				super(itemView);

				photoClickListener = clickListener;
				itemView.setOnClickListener(this);
				// The context menu listener is attached only when at least one of the two actions
				// is enabled.
				if( wallpaperEnabled || shareEnabled )
				{
					itemView.setOnCreateContextMenuListener(this);
				}

				thumbnail =
					(ImageView)itemView.findViewById(R.id.thumbnail);
				if( thumbnail != null )
				{
					// Forces a square thumbnail whose edge is thumbnailSize pixels, the column
					// width computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View v)
			{
				if( photoClickListener != null )
				{
					// getAdapterPosition returns NO_POSITION (-1) while the holder is not bound to
					// a position, and that value is passed through unchanged.
					int position = getAdapterPosition();
					photoClickListener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo)
			{
				// The position becomes the item id of each entry and the group id selects the
				// action (1 wallpaper, 3 share); onContextItemSelected sends NO_POSITION to the
				// superclass.
				int position = getAdapterPosition();

				menu.setHeaderTitle(R.string.photo_context_menu_title);

				if( wallpaperEnabled )
				{
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}

				if( shareEnabled )
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
		}

	}


}
