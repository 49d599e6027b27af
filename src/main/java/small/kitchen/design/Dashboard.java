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
            null,
    };

    /** The title of each row. */
    static final int[] ROW_TITLES = {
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
