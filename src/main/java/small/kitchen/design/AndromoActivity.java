package small.kitchen.design;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of every screen: sets the screen's layout, its action bar with the Up arrow and the
 * detail style, and takes Up to the first parent of getParentClassNamesArray().
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Finds the Up-parent of a screen among its parent class names.
     */
    public static class ParentReachabilityChecker {

        /**
         * True when one of the activity's parent classes loads and is not the activity itself.
         * Only the "material" style navigates Up.
         */
        public boolean isReachable(Activity activity, String style) {
            return "material".equals(style) && activity instanceof AndromoActivity
                    && findParent((AndromoActivity) activity) != null;
        }

        static Class<?> findParent(AndromoActivity activity) {
            String[] names = activity.getParentClassNamesArray();
            for (int i = 0; names != null && i < names.length; i++) {
                try {
                    Class<?> parent = Class.forName(names[i]);
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // not part of this build, try the next
                }
            }
            return null;
        }
    }

    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();

    /**
     * False lets the base apply the app's window colour.
     */
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Called when ads that were disabled may be loaded.
     */
    public void onDelayedAdLoad() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        if (!getHandleCustomWindowColor()) {
            getWindow().setBackgroundDrawableResource(R.color.window_background);
        }
        setContentView();
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            if (isToolbarEnabled()) {
                bar.setDisplayHomeAsUpEnabled(isParentReachable());
            } else {
                bar.hide();
            }
        }
    }

    public void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public void setToolbarTitle(String title) {
        setTitle(title);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home && isParentReachable()) {
            Class<?> parent = ParentReachabilityChecker.findParent(this);
            if (parent != null) {
                Navigator.launch(this, ActivityIntents.createIntent(this, parent));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
