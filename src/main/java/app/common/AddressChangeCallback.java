/*
 * Handles the server reply to an address change on a self-service order. On error it closes the
 * progress indicator and passes the JSON to the shared error handler. On success with a true
 * result it records the new address as selected and converts the response into a CartSummary. It
 * then opens the order confirmation screen with that summary. The activity, owner and address id
 * are fixed at construction.
 */
package app.common;

import android.app.Activity;

import account.AccountManager;
import account.ShippingAddressFlow;

import app.core.ApiClient;
import app.garlevel.GarleVelHelper;

import com.alnoro.jallator.workflow.pages.orderconfirm.SelfServiceOrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

import org.json.JSONObject;

public final class AddressChangeCallback extends ApiClient.ApiCallback {
    public final Activity activity;
    public final OrderDialogs owner;
    public final String addressId;

    public AddressChangeCallback(Activity ctx, OrderDialogs owner, String addressId) {
        this.owner = owner;
        this.addressId = addressId;
        activity = ctx;
    }

    @Override
    public void onError(JSONObject json) {
        owner.dismissProgress();
        OrderDialogs.getInstance().handleErrorResponse(activity, json, null, 3);
    }

    @Override
    public void onSuccess(final JSONObject response) {
        // These resets run on every success callback before the result flag is read, so they also
        // happen when the server reports failure.
        UpsellManager.getInstance().resetWorkflowMode();
        GarleVelHelper.getInstance().exitGarleVel(true);

        owner.dismissProgress();
        // A response without a true "result" goes to the error handler. A null response only
        // dismisses the progress indicator, with nothing shown to the user.
        if (response != null && response.optBoolean("result")) {
            ShippingAddressFlow addressBook = AccountManager.getAddressBook();
            addressBook.setSelectedAddressId( addressId);

            CartSummary summary = new CartSummary();
            CartSummary.selfServiceConvertResponseToOrderInfo(response, summary);

            SelfServiceOrderConfirmActivity.actionStart(
                    activity,
                    response + "",
                    summary,
                    addressId,
                    "changeAddress");
        } else if (response != null) {
            OrderDialogs.getInstance().handleErrorResponse(activity, response, null, 3);
        }
    }
}
