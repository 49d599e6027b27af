/*
 * Binds the rows of a cursor to grid cells for an AndromoRecyclerActivity. The activity supplies
 * the ItemBindingUtils that fills each cell, and the aspect ratio sets each thumbnail's height
 * from the column width. Taps on a cell or its share control move the shared cursor to that row
 * and pass it to the matching listener.
 */
package small.kitchen.design;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The cells of a photo feed: each row of the cursor bound by the activity's ItemBindingUtils, with
 * its thumbnail at the given aspect ratio ("16:9" is width to height). A tap opens the row, the
 * share control shares it.
 */
public class PhotoFeedAdapter extends RecyclerView.Adapter<PhotoFeedAdapter.ItemHolder> {

    /**
     * This nested interface shadows the package's ItemClickListener within this file, and it
     * receives the cursor along with the position.
     */
    public interface ItemClickListener {
        void onItemClick(Cursor c, int position);
    }

    public interface ItemShareListener {
        void onItemShare(Cursor c, int position);
    }

    private final ItemBindingUtils bindingUtils;
    private final ItemClickListener clickListener;
    private final ItemShareListener shareListener;
    private final float heightPerWidth;
    private Cursor cursor;

    public PhotoFeedAdapter(Context context, ItemClickListener clickListener, ItemShareListener shareListener,
                            String aspectRatio) {
        // The context must be an AndromoRecyclerActivity, or the cast throws ClassCastException.
        this.bindingUtils = ((AndromoRecyclerActivity) context).getItemBindingUtils();
        this.clickListener = clickListener;
        this.shareListener = shareListener;
        String[] sides = aspectRatio.split(":");
        // The ratio is read as width to height. Example: "16:9" gives 9 / 16 = 0.5625.
        this.heightPerWidth = Float.parseFloat(sides[1]) / Float.parseFloat(sides[0]);
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_feed_entry, parent, false);
        // The thumbnail is as wide as a column of the grid.
        int spans = ((GridLayoutManager) ((RecyclerView) parent).getLayoutManager()).getSpanCount();
        // The width is divided as an int before scaling. Example: 1000 px over 3 spans gives 333,
        // and 333 * 0.5625 = 187.3, which is cut to 187.
        row.findViewById(R.id.thumbnail).getLayoutParams().height =
                (int) (parent.getMeasuredWidth() / spans * heightPerWidth);
        return new ItemHolder(row);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // bindItem reads the cursor's current row, so the cursor must be moved first.
        cursor.moveToPosition(position);
        bindingUtils.bindItem(holder.itemView, cursor);
    }

    final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ItemHolder(View row) {
            super(row);
            // The row and its share control use the same listener, and onClick tells them apart by
            // view id.
            row.setOnClickListener(this);
            row.findViewById(R.id.share).setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read at tap time, so it follows any change made after the cell was
            // bound.
            int position = getAdapterPosition();
            cursor.moveToPosition(position);
            if (view.getId() == R.id.share) {
                shareListener.onItemShare(cursor, position);
            } else {
                clickListener.onItemClick(cursor, position);
            }
        }
    }
}
