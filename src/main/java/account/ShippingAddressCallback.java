/*
 * Handles the results of the shipping address selection screen for a ShippingAddressFlow. A chosen
 * address becomes the flow's selected id and the cart's shipping address, and is then validated
 * for BC. A cancel may refresh GarleVel and records the address id in AddressCallbackRegistry.
 * getVerifyCallback can supply prison-address handling, which may swap the selection to a
 * non-prison address and then leave for the GarleVel list or home, or reopen address selection.
 */
package account;

import android.app.Activity;

import com.jallator.shippingaddress.entity.ShippingAddress;
import com.alnoro.jallator.Cart;

import address.AddressCallbackRegistry;
import address.AddressManager;
import address.AddressSelectCallback;
import address.PrisonVerifyCallback;
import app.analytics.tracking.LocaleHelper;
import app.common.OrderDialogs;
import app.core.CartUploader;
import app.log.AnalyticsEvents;
import app.ui.FragmentTransactions;
import app.ui3.AnalyticsHelper;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.ProductType;
import app.upsell4.UpsellManager;
import app.upsell4.UpsellWorkflow;

public final class ShippingAddressCallback implements AddressSelectCallback {
    public final Activity activity;
    public final ShippingAddressFlow owner;

    /**
     * owner supplies the selection screens and the selected-address id, and activity is the
     * context for every screen this callback opens.
     */
    public ShippingAddressCallback(ShippingAddressFlow shippingAddressFlow, Activity activity) {
        this.owner = shippingAddressFlow;
        this.activity = activity;
    }

    @Override // address.AddressSelectCallback
    public final PrisonVerifyCallback getVerifyCallback() {
        // A verify callback is only returned when FragmentTransactions is enabled, the locale is
        // US and the GarleVel upsell is inactive. Otherwise the result is null.
        if (FragmentTransactions.isEnabled() && LocaleHelper.isUS()) {
            GarleVelUpsellController.getInstance().getClass();
            if (!GarleVelUpsellController.isDealsEnabled()) {
                return new PrisonVerifyCallback() {
                    @Override // address.PrisonVerifyCallback
                    public final void onStartOver() {
                        // getClass() on owner only forces a NullPointerException if it is null,
                        // since getCurrentAddress is static.
                        ShippingAddressCallback.this.owner.getClass();
                        // Only a prison address triggers the swap. The replacement comes from
                        // AddressManager.findNonPrisonAddress for the account email, and if that
                        // finds none the selected id is left unchanged.
                        if (ShippingAddressFlow.getCurrentAddress().isPrisonAddress) {
                            AddressManager instance = AddressManager.getInstance();
                            String email = AccountManager.getEmail();
                            instance.getClass();
                            ShippingAddress findNonPrisonAddress = AddressManager.findNonPrisonAddress(email);
                            if (findNonPrisonAddress != null) {
                                ShippingAddressFlow shippingAddressFlow = ShippingAddressCallback.this.owner;
                                shippingAddressFlow.getClass();
                                ShippingAddressFlow.setSelectedAddressId(findNonPrisonAddress.id);
                            }
                        }
                        // The upsell mode decides the exit. Coming from BC leads to the GarleVel
                        // list; anything else goes home.
                        if (UpsellWorkflow.isFromBC(UpsellManager.getInstance().upsellMode)) {
                            GarleVelUpsellController garleVelController = GarleVelUpsellController.getInstance();
                            Activity activity = ShippingAddressCallback.this.activity;
                            garleVelController.getClass();
                            GarleVelUpsellController.openGarleVelList(activity);
                            return;
                        }
                        OrderDialogs orderDialogs = OrderDialogs.getInstance();
                        Activity activity = ShippingAddressCallback.this.activity;
                        orderDialogs.getClass();
                        OrderDialogs.goHome(activity);
                    }

                    @Override // address.PrisonVerifyCallback
                    public final void onNewAddress() {
                        ShippingAddressCallback shippingAddressCallback = ShippingAddressCallback.this;
                        shippingAddressCallback.owner.showAddressSelectionScreen(shippingAddressCallback.activity);
                    }
                };
            }
        }
        return null;
    }

    @Override // address.AddressSelectCallback
    public final void onAddressGot(ShippingAddress shippingAddress) {
        // The calendar event is only added for calendars. The GarleVel next-button event is logged
        // for every product.
        if (ProductType.CALENDAR == EnumLabelUtils.getProductType()) {
            AnalyticsEvents.sendAmplitudeEvent("Calendars.ShippingAddress.Next.Click");
        }
        AnalyticsHelper.getInstance().getClass();
        AnalyticsHelper.logEvent("GarleVel.AddressSelection.NextButton", AnalyticsHelper.buildCommonProperties());
        ShippingAddressFlow shippingAddressFlow = this.owner;
        shippingAddressFlow.getClass();
        // The flow's selected id and the cart's address are both updated before
        // validateBeforeShoppingCartForBC is called, so they already hold this address when it
        // runs.
        ShippingAddressFlow.setSelectedAddressId(shippingAddress.id);
        Cart.getInstance().setShippingAddress(shippingAddress);
        CartUploader.validateBeforeShoppingCartForBC(this.activity, shippingAddress);
    }

    @Override // address.AddressSelectCallback
    public final void onCancelAddressSelect(ShippingAddress shippingAddress) {
        // GarleVel is refreshed on every cancel while FragmentTransactions is enabled, even when no
        // address is given.
        if (FragmentTransactions.isEnabled()) {
            GarleVelUpsellController.getInstance().getClass();
            GarleVelUpsellController.refreshGarleVel();
        }
        ShippingAddress shippingAddress2 = shippingAddress;
        // A null address only skips recording the id, because the GarleVel refresh above has
        // already run.
        if (shippingAddress2 != null) {
            AddressManager instance = AddressManager.getInstance();
            String str =  shippingAddress2.id;
            instance.getClass();
            AddressCallbackRegistry.setOutsideSelectAddressId(str);
        }
    }
}
