/*
 * Receives the result of shipping address selection for the upsell cart. Whether an address is
 * picked or selection is cancelled with an address, the address is stored on the cart, its id
 * becomes the address book's selected id, and AddressManager finishes the address flow for the
 * activity.
 */
package app.upsell;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.upsell.UpsellShoppingCartActivity;

import account.AccountManager;
import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;
import app.analytics.tracking.LocaleHelper;
import app.common.OrderDialogs;
import app.ui.FragmentTransactions;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

public final class UpsellShippingAddressListener implements AddressSelectCallback {
    public final UpsellShoppingCartActivity activity;

    public UpsellShippingAddressListener(final UpsellShoppingCartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAddressGot(final ShippingAddress address) {
        Cart.getInstance().setShippingAddress(address);
        AccountManager.getAddressBook().setSelectedAddressId(address.id);
        AddressManager.getInstance().finishActivity(activity);
    }

    @Override
    public PrisonVerifyCallback getVerifyCallback() {
        // A verification callback exists only when address verification is enabled and the locale
        // is US; otherwise null is returned. Its start-over action sends deal flows to the
        // GarleVel list and all others home. Choosing a new address does nothing here.
        return FragmentTransactions.isAddressVerificationEnabled() && LocaleHelper.isUS() ? new PrisonVerifyCallback() {
            @Override
            public void onNewAddress() {
            }

            @Override
            public void onStartOver() {
                if (UpsellWorkflow.isDeals(UpsellManager.getInstance().upsellMode)) {
                    GarleVelUpsellController.getInstance().openGarleVelList(activity);
                } else {
                    OrderDialogs.getInstance().goHome(activity);
                }
            }
        } : null;
    }

    @Override
    public void onCancelAddressSelect(final ShippingAddress address) {
        Cart.getInstance().setShippingAddress(address);
        AccountManager.getAddressBook().setSelectedAddressId(address.id);
        AddressManager.getInstance().finishActivity(activity);
    }
}
