package small.kitchen.design;

import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * A photo item: its title, and its thumbnail (the item's thumb, else its media link) loaded by
 * Glide.
 */
public class PhotoItemBindingUtils implements ItemBindingUtils {

    @Override
    public void bindItem(View cell, Cursor c) {
        ((TextView) cell.findViewById(R.id.title)).setText(c.getString(c.getColumnIndexOrThrow("title")));
        String image = c.getString(c.getColumnIndexOrThrow("thumb"));
        if (image == null || image.equals("")) {
            image = c.getString(c.getColumnIndexOrThrow("media_link"));
        }
        Glide.with(cell.getContext()).load(image).centerCrop().into((ImageView) cell.findViewById(R.id.thumbnail));
    }
}
