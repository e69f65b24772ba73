/*
 * Handles the server reply to the cancel-order request that OrderDialogs.cancelOrder sends. Both
 * outcomes first close the shared progress dialog. A failure, or a reply whose result flag is not
 * true, goes to OrderDialogs.handleErrorResponse with operation 2. A success opens the
 * order-confirmation screen in cancel mode.
 */
package app.common;

import android.app.Activity;

import app.core.ApiClient;
import app.log.Logger;
import com.alnoro.jallator.workflow.pages.orderconfirm.SelfServiceOrderConfirmActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;

import org.json.JSONException;
import org.json.JSONObject;

public final class CancelOrderCallback extends ApiClient.ApiCallback {

    public final String orderId;
    public final Activity activity;
    public final OrderDialogs owner;

    public CancelOrderCallback(Activity activity, OrderDialogs owner, String orderId) {
        this.owner = owner;
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public void onSuccess(JSONObject result) {
        owner.dismissProgress();
        // A reply with no result key counts as a failure, since optBoolean then yields false.
        if (result == null || result.optBoolean("result") != true) {
            owner.handleErrorResponse(activity, result, orderId, 2);
        } else {
            if (activity == null) {
                return;
            }
            CartSummary order = new CartSummary();
            // orderInfo is optional. Without it, or if parsing it throws, the confirmation screen
            // still opens with an empty CartSummary.
            if (result.opt("orderInfo") != null) {
                try {
                    CartSummary.convertResponseToOrderInfo(result.getJSONObject("orderInfo"), order);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The whole reply is passed on as its JSON string.
            SelfServiceOrderConfirmActivity.actionStart(activity, (new StringBuilder()).append(result)
                    .toString(), order, null, "cancel");
        }
    }

    @Override
    public void onError(JSONObject errorObj) {
        owner.dismissProgress();
        owner.handleErrorResponse(activity, errorObj, orderId, 2);
        Logger.d("s", (new StringBuilder()).append("cancel order onFailed: ").append(errorObj).toString());
    }

}
