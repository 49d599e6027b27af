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
            R.string.Market135085_activity_title,
    };

    @Override
    protected void setContentView() {
        String[] titles = new String[ROW_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getString(ROW_TITLES[i]);
        }
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(this);
        setContentView(list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (ROW_CLASSES[position] == null) {
            new Market135085().runIntent(this);
        } else {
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
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
