package listener;

/**
 * Tap on an AlertView button: position is the button's index, -1 for cancel.
 */
public interface OnItemClickListener {
    void onItemClick(Object alertView, int position);
}
