package small.kitchen.design;

import android.database.Cursor;
import android.view.View;

/**
 * Shows a feed item, the current row of the cursor, in a cell of its list.
 */
public interface ItemBindingUtils {

    void bindItem(View cell, Cursor c);
}
