/*
 * Completion action for the AddressesCallback database insert: when run, it calls resetAndNavigate
 * on that callback's ShippingAddressManager.
 */
package app.address2;

import com.jallator.shippingaddress.view.ShippingAddressManager;

public final class EmptyAddressRunnable implements io.reactivex.rxjava3.functions.Action {
    public final AddressesCallback callback;

    public EmptyAddressRunnable(AddressesCallback addressesCallback) {
        this.callback = addressesCallback;
    }

    @Override
    public final void run() {
        ShippingAddressManager.resetAndNavigate(this.callback.view);
    }
}
