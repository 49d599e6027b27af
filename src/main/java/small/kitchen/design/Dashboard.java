/*
 * Shows one list row per section of the app and opens the tapped section. ROW_TITLES gives each
 * row's text and ROW_CLASSES gives the screen that the same index opens, so the two arrays must
 * keep the same length and order: each has 33 entries, and a lone null class marks the store row,
 * which runs Market135085 instead of starting a screen. The base AndromoActivity calls
 * setContentView() from its onCreate, and the no-parent answers below keep the action bar shown
 * without an Up arrow.
 */
package small.kitchen.design;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: one row for each section of the app, which opens it, and the store link.
 */
public class Dashboard extends AndromoActivity implements AdapterView.OnItemClickListener {

    /** The screen of each row; null is the store link. */
    static final Class<?>[] ROW_CLASSES = {
            Gallery23551.class,
            Gallery23552.class,
            Gallery23553.class,
            Gallery39492.class,
            Gallery39493.class,
            Gallery39494.class,
            Gallery39495.class,
            Gallery39496.class,
            Gallery39497.class,
            Rss90515.class,
            Rss90516.class,
            Rss90517.class,
            Rss90518.class,
            Rss90519.class,
            Rss90525.class,
            Rss90526.class,
            Rss90527.class,
            Rss90528.class,
            Rss90529.class,
            Rss90530.class,
            Rss90531.class,
            Rss90532.class,
            Rss90533.class,
            Rss90534.class,
            Rss90535.class,
            Rss90536.class,
            Rss90537.class,
            Rss90538.class,
            Rss90539.class,
            Rss90540.class,
            Rss90541.class,
            Rss90542.class,
            null,
    };

    /** The title of each row. */
    static final int[] ROW_TITLES = {
            R.string.Gallery23551_activity_title,
            R.string.Gallery23552_activity_title,
            R.string.Gallery23553_activity_title,
            R.string.Gallery39492_activity_title,
            R.string.Gallery39493_activity_title,
            R.string.Gallery39494_activity_title,
            R.string.Gallery39495_activity_title,
            R.string.Gallery39496_activity_title,
            R.string.Gallery39497_activity_title,
            R.string.Rss90515_activity_title,
            R.string.Rss90516_activity_title,
            R.string.Rss90517_activity_title,
            R.string.Rss90518_activity_title,
            R.string.Rss90519_activity_title,
            R.string.Rss90525_activity_title,
            R.string.Rss90526_activity_title,
            R.string.Rss90527_activity_title,
            R.string.Rss90528_activity_title,
            R.string.Rss90529_activity_title,
            R.string.Rss90530_activity_title,
            R.string.Rss90531_activity_title,
            R.string.Rss90532_activity_title,
            R.string.Rss90533_activity_title,
            R.string.Rss90534_activity_title,
            R.string.Rss90535_activity_title,
            R.string.Rss90536_activity_title,
            R.string.Rss90537_activity_title,
            R.string.Rss90538_activity_title,
            R.string.Rss90539_activity_title,
            R.string.Rss90540_activity_title,
            R.string.Rss90541_activity_title,
            R.string.Rss90542_activity_title,
            R.string.Market135085_activity_title,
    };

    @Override
    protected void setContentView() {
        // The list's rows come from ROW_TITLES alone, and onItemClick later reads ROW_CLASSES at
        // the tapped position. Example: the last row, position 32, shows
        // Market135085_activity_title and finds null in ROW_CLASSES.
        String[] titles = new String[ROW_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(ROW_TITLES[i]);
        }
        ListView list = new ListView(this);
        // The list gets the platform's list id, so code can find it with
        // findViewById(android.R.id.list).
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        // This is the Activity overload taking a View, not this no-argument hook, so it does not
        // recurse.
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is the index into both arrays, so a row added to only one array would open
        // the wrong screen or go out of bounds.
        if (ROW_CLASSES[position] == null) {
            new Market135085().runIntent(this);
        } else {
            // The intent carries no flags, so the section opens above the dashboard and Back
            // returns here.
            Navigator.launch(this, new Intent(this, ROW_CLASSES[position]));
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Dashboard";
    }

    @Override
    public String[] getParentClassNamesArray() {
        // With no names, ParentReachabilityChecker.findParent returns null, so the dashboard has
        // no Up target.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The base passes this to setDisplayHomeAsUpEnabled, so the Up arrow is hidden and a home
        // tap goes to the superclass.
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        // False would make the base hide the action bar altogether.
        return true;
    }
}
