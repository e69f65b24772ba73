package address;

/**
 * Called when the user confirms a dialog or rule shown during address selection.
 */
public interface ConfirmCallback {
    void onConfirm();
}
