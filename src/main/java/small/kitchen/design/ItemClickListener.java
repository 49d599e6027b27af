package small.kitchen.design;

/**
 * Told which thumbnail of a gallery grid was tapped.
 */
public interface ItemClickListener {

    /**
     * @param adapterPosition the tapped item's adapter position, -1 when it had none
     */
    void onItemClick(int adapterPosition);
}
