/*
 * Shows a swipeable pager of photos whose file names, titles and captions come from parallel
 * string-array resources. Each page is a PhotoViewerFragment built by the inner PhotoPagerAdapter,
 * which keeps weak references to live pages so a caption toggle can reach every page still in
 * memory; the toggle survives recreation under the "CaptionState" key. Menus offer sharing,
 * through a chooser over a content-provider URI for the asset, and set-as-wallpaper. Wallpaper
 * setting requests WRITE_EXTERNAL_STORAGE first, then streams the asset to WallpaperManager or
 * copies it to public Pictures for an ACTION_ATTACH_DATA chooser; a receiver reports success for
 * pending changes.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import mqd.small.kitchen.design.ads.AdUnitIds;

/**
 * Registers itself as the pager's page-change listener in onCreate, so caption state is reapplied
 * to pages as they scroll and settle.
 */
public class Gallery39495_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    PhotoViewPager pager;
    PhotoPagerAdapter pagerAdapter;
    int lastPosition = -1;
    /**
     * When true, onCreate jumps to the page given by the "index_position" intent extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity object is constructed; it gates the wallpaper menu items
     * and both wallpaper code paths.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperUnsupported();
    private boolean shareEnabled = true;
    private boolean captionsDefault = true;
    /**
     * Starts equal to captionsDefault and is replaced by the saved value in onCreate and
     * onRestoreInstanceState; getItem passes it to every newly created page.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Final so the same instance passed to registerReceiver in onCreate is the one passed to
     * unregisterReceiver in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
    /**
     * Set true just before a direct WallpaperManager write and cleared on IOException or when the
     * change broadcast arrives, so the success toast appears only for those writes; the chooser
     * path never sets it.
     */
    private boolean wallpaperPending = false;
    /**
     * Always set to 2 by checkPermissionThenSetWallpaper, which is the code
     * onRequestPermissionsResult tests for.
     */
    private int permissionRequestCode;
    /**
     * Obtained in onCreate before the adapter exists, because getItem hands it to every fragment
     * it creates.
     */
    private ImageLoader imageLoader = null;

    /**
     * Static, so one checker instance is shared by every instance of this activity.
     */
    private static ParentReachabilityChecker navigationHelper = new ParentReachabilityChecker();

    @Override
    public final void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // During a swipe both the current page and the one to its right can be on screen, so both
        // are refreshed; refreshFragment's bounds check drops position + 1 on the last page, e.g.
        // position 4 of 5 photos asks for 5, which is skipped.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    /**
     * Clears the pager's pendingState before refreshing the page at position.
     */
    @Override
    public final void onPageSelected(int position)
    {
        pager.pendingState = null;

        refreshFragment(position, captionsVisible, false);
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        // The parent class names come from a string-array resource rather than being written in
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery39495_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label reported with the title from getActivityTitleForAnalytics.
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Swaps each unpinned detail style for its pinned twin: UnpinnedWithBackgroundImage
        // becomes PinnedWithBackgroundImage and UnpinnedNoImage becomes PinnedNoImage; any other
        // style is returned as the superclass gave it.
        int result = super.getDetailOverridesResId();

        if (result == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }

        else
        {
            if (result == R.style.DetailOverrides_UnpinnedNoImage)
            {
                result = R.style.DetailOverrides_PinnedNoImage;
            }
        }

        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        // Reachability is decided by the shared checker with the fixed key "material".
        return navigationHelper.isReachable(this, "material");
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
        // The action always applies to the page currently showing, not to whichever page the menu
        // was opened from.
        int position = pager.getCurrentItem();

        if (position != -1)
        {
            // Group ids match those added in onCreateContextMenu: 1 is wallpaper, 3 is share.
            // Group 2 is consumed without action, and every other group goes to the superclass.
            switch (item.getGroupId())
            {
                //
                // 'Set as wallpaper' selected.
                //
                case 1:
                {
                    // Rechecked here because the item could only be added when wallpaper is
                    // enabled, but the handler must not act if it is not.
                    if (wallpaperEnabled)
                    {
                        checkPermissionThenSetWallpaper();
                    }

                    break;
                }

                //
                // Handled without any action.
                //
                case 2:
                {
                    break;
                }

                //
                // 'Share photo' selected.
                //
                case 3:
                {
                    if (shareEnabled)
                    {
                        // Null when the position has no photo file, in which case nothing is
                        // started.
                        Intent shareIntent = createShareIntent(position);

                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }

                    break;
                }

                default:
                {
                    return super.onContextItemSelected(item);
                }
            }

            // Groups 1 to 3 report the item as handled even when the feature flag stopped any
            // action.
            return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery39495_activity_title);

        //
        // Determine the previous captions state.
        //
        captionsVisible =
            (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        // Must run before the adapter is created and attached, since getItem reads imageLoader for
        // each page.
        imageLoader = ImageLoader.getInstance(this);

        //
        // Let me know when the wallpaper has been updated.
        //
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver only reacts while
        // wallpaperPending is set.
        registerReceiver(wallpaperReceiver, intentFilter);

        //
        // Set up view pager for a gallery kinda, swipe-it thing.
        //
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        // The pager comes from the photo_main layout supplied by setContentView().
        pager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the current screen density; at density 2.0 the gap between
        // pages is 32 px.
        pager.setPageMargin(
            (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        // Set after the adapter so callbacks only arrive once pages can be instantiated.
        pager.setOnPageChangeListener(this);

        //
        // Jump to photo if it's specified in intent extras.
        //
        if (useIntentIndex)
        {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();
            int index = -1;

            if (extras != null)
            {
                // A missing extras bundle or key leaves index at -1, so the pager stays on its
                // first page.
                index = extras.getInt("index_position", -1);
            }

            if (index != -1)
            {
                // false jumps straight to the page without a scroll animation.
                pager.setCurrentItem(index, false);
            }
        }

        LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);

        // onDelayedAdLoad loads into the same contentAdLayout container again.
        AdLoader.loadAd(this, adLayout, AdUnitIds.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        //
        // Configure the context menu...
        //
        menu.setHeaderTitle(R.string.photo_context_menu_title);

        if (wallpaperEnabled)
        {
            // Item id and order are both 0; only the group id distinguishes the entries in
            // onContextItemSelected.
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
        // The inflated menu is trimmed afterwards rather than built conditionally, so each
        // removeItem must match an id in photo_viewer_options_menu.
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null)
        {
            //
            // Remove the captions menu item if params say so.
            //
            if (!captionsDefault)
            {
                // The captions item only exists when captions are shown by default.
                menu.removeItem(R.id.captions);
            }

            //
            // Remove the wallpaper item when setting the wallpaper isn't allowed.
            //
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled)
        {
            // Added in code with id R.id.share, which onOptionsItemSelected handles, and forced
            // into the toolbar as an icon.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareItem != null)
                {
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

        LinearLayout bottomAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);

        AdLoader.loadAd(this, bottomAdLayout, AdUnitIds.CONTENT);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Must stay paired with the registerReceiver call in onCreate, since unregistering a
        // receiver that was never registered throws IllegalArgumentException.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        final int id = item.getItemId();

        switch (id)
        {
            //
            // Toggle captions...
            //
            case R.id.captions:
            {
                // Flips the activity-wide state first so pages created later by getItem also pick
                // up the new value.
                captionsVisible = !captionsVisible;
                int theCurrentPosition = pager.getCurrentItem();

                //
                // Force a refresh of the current fragment.
                //
                refreshFragment(theCurrentPosition, captionsVisible, true);

                //
                // Update visibility on other views that are still alive.
                //
                for (int i = 0; i < pagerAdapter.getCount(); i++)
                {
                    Fragment cached = null;
                    // get returns null for positions never instantiated, and get() on the
                    // reference returns null after destroyItem cleared it or the fragment was
                    // collected.
                    WeakReference<Fragment> weakReference = pagerAdapter.fragmentCache.get(i);

                    if (weakReference != null)
                    {
                        cached = weakReference.get();
                    }

                    PhotoViewerFragment fragment = (PhotoViewerFragment)cached;

                    // The current page is skipped because it was already updated with animation;
                    // pages no longer alive take the state from captionsVisible when recreated.
                    if (i != theCurrentPosition && fragment != null)
                    {
                        fragment.setCaptionsVisible(captionsVisible, false);
                    }
                }

                return true;
            }

            //
            // Set as wallpaper...just like the context menu.
            //
            case R.id.set_as_wallpaper:
            {
                // Goes through the same permission check as the context menu before anything is
                // written.
                checkPermissionThenSetWallpaper();
                return true;
            }

            //
            // Share the current photo.
            //
            case R.id.share:
            {
                // Shares the page showing now; a null intent means that position has no file.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null)
                {
                    startActivity(shareIntent);
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(
        int requestCode, String[] permissions, int[] grantResults)
    {
        // 2 is the code checkPermissionThenSetWallpaper stores in permissionRequestCode; other
        // codes go to the superclass.
        if (requestCode == 2)
        {
            // If request is cancelled, the result arrays are empty.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
            {
                // Uses the page current when the result arrives, which may differ from the page
                // when the request was made.
                setWallpaperFromPhoto(pager.getCurrentItem());
            }
        }

        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        if (inState != null)
        {
            // Defaults to true when the key is absent, the same default onCreate uses.
            captionsVisible = inState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(inState);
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
            // Written under the key read back by onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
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
    protected void setContentView()
    {
        // The layout must contain the pager and contentAdLayout ids that onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_main);
    }

    /**
     * Builds the asset-relative path for a page by joining two fixed folder names with the file
     * entry at that position, e.g. entry "a.jpg" gives the two folders followed by "/a.jpg".
     */
    private String getPhotoPath(int position)
    {
        String result = "";
        Resources resources = getResources();
        String[] photoFiles = resources.getStringArray(R.array.Gallery39495_photo_files);

        // Positions outside the array and empty entries both return the empty string, which
        // callers treat as having no photo.
        if (position >= 0 && position < photoFiles.length)
        {
            if (!photoFiles[position].equals(""))
            {
                //
                // pathPrefix + assetsSubFolder + file
                //
                result = "Gallery39495" + "/" + "gallery_272284_182190_39495" + "/" + photoFiles[position];
            }
        }

        return result;
    }

    private void refreshFragment(final int theNewPosition, final boolean theNewVisibility, final boolean forceCaptionAnimation)
    {
        // The bounds check lets callers pass position + 1 or an unchecked current item;
        // instantiateItem returns the existing page or builds one through getItem, and also
        // refreshes its weak cache entry.
        if (theNewPosition >= 0 && theNewPosition < pagerAdapter.getCount())
        {
            //
            // Refresh fragment via adapter.
            //
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, theNewPosition);

            if (fragment != null)
            {
                fragment.setCaptionsVisible(theNewVisibility, forceCaptionAnimation);
            }
        }
    }

    private Intent createShareIntent(int position)
    {
        Intent intent = null;

        if (shareEnabled)
        {
            if (shareEnabled)
            {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                //
                // Get path prefix + (sub path) + file name
                //
                String path = getPhotoPath(position);

                // With no photo path the intent is dropped, so null is returned and no chooser is
                // built.
                if (path != "")
                {
                    //
                    // Asset with correct content type.
                    //
                    intent.putExtra(
                        Intent.EXTRA_STREAM, Uri.parse("content://mqd.small.kitchen.design.provider.FileAssetProvider/" + path));
                }

                else
                {
                    intent = null;
                }
            }

            if (intent != null)
            {
                //
                // Return a chooser so it always pops up.
                //
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }

        return intent;
    }

    /**
     * Copies an asset into a file in 8 KB chunks until read returns -1. Any IOException is printed
     * and rethrown; both streams are closed in finally, and closing the buffered output also
     * flushes its last bytes, so a failed close is rethrown as well.
     */
    private static void copyStream(AssetFileDescriptor theAssetFileDescriptor, File theDestination)
        throws IOException
    {
        BufferedInputStream theInputStream = null;
        BufferedOutputStream theOutputStream = null;

        try
        {
            int theRead = 0;
            byte[] theBuffer = new byte[8192];

            theInputStream = new BufferedInputStream(theAssetFileDescriptor.createInputStream());
            theOutputStream = new BufferedOutputStream(new FileOutputStream(theDestination));

            while ((theRead = theInputStream.read(theBuffer)) != -1)
            {
                // Writes only theRead bytes, since the last chunk usually fills the buffer only
                // partly.
                theOutputStream.write(theBuffer, 0, theRead);
            }
        }

        catch (IOException theException)
        {
            theException.printStackTrace();

            throw theException;
        }

        finally
        {
            try
            {
                if (theInputStream != null)
                {
                    theInputStream.close();
                }

                if (theOutputStream != null)
                {
                    theOutputStream.close();
                }
            }

            catch (IOException theException)
            {
                theException.printStackTrace();

                throw theException;
            }
        }
    }

    private void checkPermissionThenSetWallpaper()
    {
        permissionRequestCode = 2;

        // With the permission already held, the wallpaper is set at once; otherwise it waits for
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            PackageManager.PERMISSION_GRANTED)
        {
            //
            // Should we show an explanation?
            //
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // Shown only when the system asks for a rationale; only OK leads to the permission
                // request, and Cancel ends the flow without setting a wallpaper.
                String permissionExplanation =
                    getString(R.string.file_save_permission_request);

                DialogInterface.OnClickListener dialogClickListener =
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public final void onClick(DialogInterface dialog, int which)
                        {
                            // The same listener serves both buttons, so the switch ignores
                            // everything except the positive button.
                            switch (which)
                            {
                                case DialogInterface.BUTTON_POSITIVE:
                                {
                                    //
                                    // Wait for the permission callback.
                                    //
                                    ActivityCompat.requestPermissions(
                                        Gallery39495_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                    break;
                                }
                            }
                        }
                    };

                android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

                dialogBuilder.setMessage(permissionExplanation);

                dialogBuilder
                    .setPositiveButton(android.R.string.ok, dialogClickListener)
                    .setNegativeButton(android.R.string.cancel, dialogClickListener);

                android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }

            else
            {
                //
                // No explanation needed, request the permission.
                //
                ActivityCompat.requestPermissions(
                    Gallery39495_Content.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    permissionRequestCode);
            }
        }

        else
        {
            setWallpaperFromPhoto(pager.getCurrentItem());
        }
    }

    /**
     * Attempt to set the photo at the specified position as the device wallpaper.
     *
     * @param position
     */
    private void setWallpaperFromPhoto(int position)
    {
        //
        // If not allowed to set the wallpaper then get outta here...
        //
        if (!wallpaperEnabled)
        {
            // The wallpaper flag is checked again here because onRequestPermissionsResult calls
            // this method directly.
            return;
        }

        //
        // Using < API 9...
        //
        if ((android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) && !WallpaperSupport.prefersChooser())
        {
            // The direct path runs only on API levels before 9 when WallpaperSupport does not
            // prefer the chooser; all other cases copy the file and use a chooser.
            String path = getPhotoPath(position);

            if (path != "")
            {
                try
                {
                    // Set before the write so the change broadcast triggers the success toast;
                    // cleared in the catch so a failure gives no success toast.
                    wallpaperPending = true;

                    // The asset stream is closed in finally even when setStream throws.
                    InputStream theInputStream = getResources().getAssets().open(path);
                    WallpaperManager theWallpaperManager = WallpaperManager.getInstance(this);

                    try
                    {
                        theWallpaperManager.setStream(theInputStream);
                    }

                    finally
                    {
                        theInputStream.close();
                    }
                    //
                    // The analytics update.
                    //
                    getActivityTitleForAnalytics();
                }

                catch (IOException theException)
                {
                    wallpaperPending = false;

                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }

        //
        // Otherwise hand the image to a 'set as' chooser...
        //
        else
        {
            if (wallpaperEnabled)
            {
                String path = getPhotoPath(position);

                if (path != "")
                {
                    //
                    // Get a file URL for external storage.
                    //
                    Uri uri = copyPhotoToPictures(position, wallpaperEnabled);

                    // Null means the copy to external storage failed or no path was produced, so
                    // the user gets the failure toast.
                    if (uri == null)
                    {
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                    File file = new File(uri.getPath());
                    //
                    // Look to see if Media Scanner was notified...
                    //
                    String filePath = file.getAbsolutePath();
                    // Looks for a MediaStore row whose DATA column equals the file's absolute
                    // path, because the scan requested after the copy may or may not have
                    // finished.
                    Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String [] {MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String [] {filePath},
                        null);

                    //
                    // If notified do this...
                    //
                    if (cursor != null && cursor.moveToFirst())
                    {
                        // A found row becomes a standard content URI, e.g. row id 42 gives
                        // EXTERNAL_CONTENT_URI with "/42" appended.
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        //
                        // Standard content URI for images!
                        //
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));

                    }

                    //
                    // Wasn't notified but file exists so add it to media store...
                    //
                    else if (file.exists())
                    {
                        ContentValues values = new ContentValues();

                        values.put(MediaStore.Images.Media.DATA, filePath);
                        // No row yet but the file exists, so a row is inserted with just its path
                        // and the returned content URI is used.
                        uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }

                    else
                    {
                        uri = null;
                    }

                    // Closed after every branch, including the insert, since the cursor is no
                    // longer needed once a URI is chosen.
                    if (cursor != null)
                    {
                        cursor.close();
                    }

                    //
                    // Set up an Intent to send to Gallery so it displays the 'set image as...' dialog.
                    //
                    if (uri != null)
                    {
                        // ACTION_ATTACH_DATA with an image type asks other apps to offer "set as"
                        // targets; the grant flags give the chosen app access to the URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                        intent.setDataAndType(uri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        //
                        // Do the set as thing with a chooser...
                        //
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

                        // The chooser is started in a new task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        //
                        // Update analytics records.
                        //
                        getActivityTitleForAnalytics();

                        try
                        {
                            // When no activity can take the chooser, WallpaperSupport's fallback
                            // is tried first, and otherwise the asset is streamed straight to
                            // WallpaperManager as on old API levels.
                            startActivity(chooser);
                        }

                        //
                        // SO the target Activity isn't installed or enabled?
                        //
                        catch (ActivityNotFoundException theException)
                        {
                            //
                            // So what's configured on the device?
                            //
                            if (WallpaperSupport.hasFallback())
                            {
                                //
                                // Chooser not implemented or available so pass the buck on.
                                //
                                WallpaperSupport.showFallback(this);
                            }

                            else
                            {
                                // NullPointerException from the wallpaper service is swallowed
                                // here, so the user sees no message in that case.
                                try
                                {
                                    if (path != "")
                                    {
                                        try
                                        {
                                            wallpaperPending = true;

                                            InputStream theInputStream = getResources().getAssets().open(path);
                                            WallpaperManager theWallpaperManager = WallpaperManager.getInstance(this);

                                            try
                                            {
                                                theWallpaperManager.setStream(theInputStream);
                                            }

                                            finally
                                            {
                                                theInputStream.close();
                                            }
                                            //
                                            // The analytics update.
                                            //
                                            getActivityTitleForAnalytics();
                                        }

                                        catch (IOException theOtherException)
                                        {
                                            wallpaperPending = false;

                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                catch (NullPointerException ignored)
                                {
                                    //
                                    // Ignore failures from the wallpaper service.
                                    //
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private Uri copyPhotoToPictures(int position, boolean forWallpaper)
    {
        Uri result = null;
        //
        // Get asset path prefix + (sub path) + file name
        //
        String path = getPhotoPath(position);

        if (path != "")
        {
            //
            // Get assets file as URL.
            //
            Uri uri = Uri.parse(path);
            String fileName = "";
            String fileExtension = "";
            String folderName = "Small Kitchen Design";

            // The last path segment is the file name and the extension runs from its last dot,
            // e.g. "a/b/photo.png" gives "photo.png" and ".png".
            if (uri != null)
            {
                //
                // Get last element, like a file name.
                //
                fileName = uri.getLastPathSegment();
                //
                // Substring for extension.
                //
                fileExtension = fileName.substring(fileName.lastIndexOf("."));

                //
                // Set a more generalized name for some cases.
                //
                if (forWallpaper)
                {
                    // Wallpaper copies keep the extension but are renamed, so "photo.png" becomes
                    // "wallpaper.png" before uniqueness numbering.
                    if (fileName != null && !"".equals(fileName))
                    {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }

                    else
                    {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                }

                else
                {
                    // Non-wallpaper copies keep their own name; only a missing name falls back to
                    // "image.jpg".
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }
            }

            //
            // Create new File URL and copy photo asset to a new file.
            //
            File storageDirectory = null;
            File file = null;

            // From API 8 the platform's public Pictures directory is used; before that the path is
            // built by hand under external storage.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
            {
                storageDirectory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + folderName);
            }

            else
            {
                storageDirectory = new File(
                    Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + folderName);
            }

            if (!storageDirectory.exists())
            {
                // Creates any missing parent folders so the output stream can be opened.
                storageDirectory.mkdirs();
            }

            String directoryPath = storageDirectory.getAbsolutePath();
            String fileUrl = null;

            //
            // See if we can create the unique file url a/k/a path.
            //
            if (directoryPath != null)
            {
                fileUrl = uniqueFileUrl(directoryPath, fileName, fileExtension);
            }

            if (fileUrl != null)
            {
                uri = Uri.parse(fileUrl);
                // The result is set before copying; a failed copy returns null from the catch
                // instead.
                result = uri;

                if (uri != null)
                {
                    file = new File(uri.getPath());
                }
            }

            //
            // Copy photo asset URI to file descriptor.
            //
            if (file != null)
            {
                try
                {
                    // Any IOException from opening or copying the asset ends in a null return,
                    // which the caller reports with the failure toast.
                    copyStream(getResources().getAssets().openFd(path), file);
                    //
                    // Kick the Android Media Scanner ...
                    //
                    Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result);

                    // The scan broadcast lets the file be indexed by MediaStore;
                    // setWallpaperFromPhoto still inserts a row itself if the scan has not
                    // finished.
                    sendBroadcast(scanIntent);
                }

                catch (IOException theException)
                {
                    theException.printStackTrace();

                    return null;
                }
            }
        }

        return result;
    }

    private static String uniqueFileUrl(String theDirectory, String theName, String theExtension)
    {
        // Tries the plain name first, then appends 1, 2, 3 and so on before the extension until no
        // file exists. With "wallpaper.jpg" taken, the loop body raises i to 1 and the update
        // tries "wallpaper1.jpg"; if that exists too, "wallpaper2.jpg" follows.
        String result = theName + theExtension;
        File file = new File(theDirectory, result);

        for (int i = 0; file.exists(); result = theName + i + theExtension, file = new File(theDirectory, result))
        {
            i++;
        }

        return "file://" + theDirectory + File.separator + result;
    }

    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // Ignores wallpaper changes this activity did not start through the direct write path.
            if (wallpaperPending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                // Cleared after one toast, so later changes made elsewhere stay silent.
                wallpaperPending = false;
            }
        }
    }

    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Maps page position to a weak reference to its fragment so captions can be updated
         * without keeping pages alive; cleared references stay in the map and yield null from
         * get().
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache;

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
            fragmentCache = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            // The map entry is kept but its reference is cleared, so the caption loop skips this
            // position until it is instantiated again.
            super.destroyItem(container, position, object);

            WeakReference<Fragment> weakReference = fragmentCache.get(position);

            if (weakReference != null)
            {
                weakReference.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // The count is the length of the files array; the titles and captions arrays are read
            // at the same positions, so each must be at least that long.
            return getResources().getStringArray(R.array.Gallery39495_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position)
        {
            PhotoViewerFragment result = null;
            Resources resources = getResources();

            if (resources != null)
            {
                String[] files = resources.getStringArray(R.array.Gallery39495_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery39495_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery39495_photo_captions);

                if (files != null && titles != null && captions != null)
                {
                    //
                    // pathPrefix + assetsSubFolder + file
                    //
                    String path = "Gallery39495" + "/" + "gallery_272284_182190_39495" + "/" + files[position];
                    String title = titles[position];
                    String caption = captions[position];

                    // New pages take the current captionsVisible value, so pages created after a
                    // toggle already match it.
                    result = PhotoViewerFragment.newInstance(path, title, caption, captionsVisible, imageLoader);
                }
            }

            return result;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position)
        {
            // The superclass returns the existing fragment for this position or one made by
            // getItem.
            Object item = super.instantiateItem(container, position);

            if (item != null)
            {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;

                WeakReference<Fragment> weakReference = fragmentCache.get(position);

                if (weakReference != null)
                {
                    // Any older reference for the position is cleared before it is replaced with
                    // one to the fragment now in use.
                    weakReference.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }
}
