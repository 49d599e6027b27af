/*
 * Sets up one photo-style RSS feed screen by overriding RSSActivityBase hooks with fixed values:
 * the feed type, target activity, grid and span limits, item decoration, adapter, theme, link
 * mode, and the resources for the feed's title and URL. In onCreate it sets the toolbar title. If
 * the layout contains a swipe container, a pull-to-refresh gesture calls loadFeed(true).
 * onFeedStarted and onRefreshStopped then turn that same spinner on and off, so the view saved in
 * onCreate is the state these methods share.
 */
package small.kitchen.design;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;

public class Rss90533 extends RSSActivityBase
{
	/**
	 * Because this is static, every instance of this class asks the same checker whether its
	 * parent is reachable.
	 */
	private static AndromoActivity.ParentReachabilityChecker parentChecker = new AndromoActivity.ParentReachabilityChecker();
	/**
	 * The item binder is created lazily on the first getItemBindingUtils call, then shared by all
	 * instances of this class.
	 */
	private static PhotoItemBindingUtils cachedItemBindingUtils;
	/**
	 * This stays null when the layout has no view with id swipe_container, which is why each use
	 * below checks it first.
	 */
	private SwipeRefreshLayout swipeRefresh;

    // Photo fields
    private final boolean wallpaperEnabled = true;
    private final boolean downloadEnabled = true;
    private final boolean textEnabled = true;
	private boolean retainCache = true;
	private boolean autoRefresh = true;

	@Override
	protected final String getFeedType()
	{
		return "RSS Photo Feed";
	}

	@Override
	protected final Class<?> getTargetActivity()
	{
		return RSSPhotoContentActivity.class;
	}

	@Override
	protected int getLayoutStyle()
	{
		return 1;
	}

	@Override
	protected int getLayoutColumns()
	{
		return 3;
	}

	@Override
	protected RecyclerView.Adapter createAdapter()
	{
        return new PhotoFeedAdapter(this, this, this, "16:9");
	}

	@Override
	protected int getDecorationType()
	{
		return 1;
	}

	@Override
	protected float getDecorationSize()
	{
		return 4;
	}

	@Override
	protected final int getThemeResourceId()
	{
		return R.style.ActivityTheme_Rss90533;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Rss90533_activity_title);

		// The lookup runs after super.onCreate returns. A null result means pull-to-refresh is
		// never wired and the spinner hooks do nothing.
		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		if (swipeRefresh != null)
		{
			swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
			{
				@Override
				public final void onRefresh()
				{
					// Every swipe reloads with the flag set to true.
					loadFeed(true);
				}
			});
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_feed_main);
	}

	@Override
	protected final void prepareLaunch(Intent i)
	{
		// All three flags are final and true, so every intent passed in gets all three extras as
		// true.
		i.putExtra("PHOTO_WALLPAPER", wallpaperEnabled);
		i.putExtra("PHOTO_DOWNLOAD", downloadEnabled);
		i.putExtra("PHOTO_TEXT", textEnabled);
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public ItemBindingUtils getItemBindingUtils()
	{
		// Only the first call, from any instance, creates the binder; every later call returns
		// that same object.
		if (cachedItemBindingUtils == null)
		{
			cachedItemBindingUtils = new PhotoItemBindingUtils();
		}

		return cachedItemBindingUtils;
	}

    @Override
    protected boolean getLayoutMatchNaturalSpanSize()
    {
        return true;
    }

    @Override
    protected int getLayoutMinSpans()
    {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansPortrait()
    {
        return 4;
    }

    @Override
    protected int getLayoutMaxSpansLandscape()
    {
        return 5;
    }

    @Override
    protected float getLayoutMaxSpanSize()
    {
        return 0;
    }

    @Override
    protected float getLayoutMinSpanSize()
    {
        return 180.0f;
    }

	@Override
	protected final void onFeedStarted()
	{
		if (swipeRefresh != null)
		{
			swipeRefresh.setRefreshing(true);
		}
	}

	@Override
	protected final void onRefreshStopped()
	{
		if (swipeRefresh != null)
		{
			swipeRefresh.setRefreshing(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar.
		getMenuInflater().inflate(R.menu.rss_list_options_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final Intent getUpIntent()
	{
		return ActivityIntents.createIntent(this, Rss90533.class);
	}

	@Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

	@Override
	protected final int getLinkOpenMode()
	{
		return LinkOpenMode.INTERNAL;
	}

	@Override
	protected final String getFeedTitle()
	{
		// This reads the same string resource that onCreate uses for the toolbar, so the title and
		// the toolbar text always match.
		return getString(R.string.Rss90533_activity_title);
	}

	@Override
	protected final String getFeedUrl()
	{
        // The feed address is a string resource, so pointing this screen at another feed means
        // changing only that resource.
        return getString(R.string.Rss90533_rss_feed_url);
	}
}
