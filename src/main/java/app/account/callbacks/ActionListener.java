/*
 * Callback with a single no-argument method for signalling an action.
 */
package app.account.callbacks;

public interface ActionListener {
    void onAction();
}
