package listener;

/**
 * An AlertView has been taken off the screen.
 */
public interface OnDismissListener {
    void onDismiss(Object alertView);
}
