/*
 * Relays an ApiClient checkout response to the payment screen that started it. Success hands the
 * JSON on with no payment method. An error may first clear the checkout-clicked flag, then either
 * closes the screen or reports a failed status.
 */
package app.checkout;

import app.common.AppLog;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;

import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

import org.json.JSONObject;

public final class CheckoutResponseCallback extends ApiClient.ApiCallback {

    public final PaymentResponseHandler activity;

    public CheckoutResponseCallback(PaymentActivity event) {
        this.activity = event;
    }

    @Override
    public void onError(JSONObject data) {
        // Only a server reply that carries a result field and has no network or server error
        // marker counts as a failed checkout here.
        if (data != null && data.has("result") && !(data.has("network_error") || data.has("frserver_error"))) {
            // checkout failed so reset checkoutClicked flag
            RestoreOrderManager.setCheckoutClicked(false);
        }
        try {
            if (data == null && activity != null) {
                activity.onClose();
                return;
            }
            // A missing result counts as false, and a true result is not forwarded.
            if (!data.optBoolean("result", false)) {
                if (activity != null) {
                    activity.onStatusReceived(data, false, false);
                }
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e); // log error to GA
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            if(activity != null) {
                activity.onDataReceived(data, null);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e); // log error to GA
        }
    }
}
