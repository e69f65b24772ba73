/*
 * Receiver for the back, checkout and refuse actions relayed by UpsellCallbacks.
 */
package app.upsell.callback;

import androidx.fragment.app.FragmentActivity;

public interface UpsellListener {
    void onBack();

    void onCheckout(FragmentActivity fragmentActivity, boolean synchronizeCart);

    void onRefuse();
}
