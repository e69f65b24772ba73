/*
 * Passes a checkout response to the handler. On success it rewrites CDN URL keys through AppUtils,
 * forwards the result with no payment method, then clears the checkout-clicked flag. On error it
 * closes the handler and reports the status with the upsell-cart and item-merge flags from the
 * export result.
 */
package app.checkout;

import app.common.AppUtils;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;

import com.alnoro.jallator.Cart;

import org.json.JSONObject;

public final class SimpleCheckoutCallback extends ApiClient.ApiCallback {
    public final PaymentResponseHandler handler;

    public final Cart.ExportResult result;

    public SimpleCheckoutCallback(PaymentResponseHandler handler, Cart.ExportResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public final void onSuccess(JSONObject json) {
        json = AppUtils.replaceKeyOfCDNUrl(json);
        if (this.handler != null) {
            this.handler.onDataReceived(json, null);
        }
        RestoreOrderManager.setCheckoutClicked(false);
    }

    @Override
    public final void onError(JSONObject json) {
        PaymentResponseHandler paymentResponseHandler = this.handler;
        if (paymentResponseHandler != null) {
            paymentResponseHandler.onClose();
            // The error path leaves the checkout-clicked flag set.
            this.handler.onStatusReceived(json, this.result.upsellCartBuilt, this.result.itemsMerged);
        }
    }
}
