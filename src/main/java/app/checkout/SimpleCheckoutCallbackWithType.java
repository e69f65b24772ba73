/*
 * Receives the reply to a SimpleCheckout upload and forwards it to the PaymentResponseHandler,
 * keeping the payment method and the cart export so either outcome can report them.
 */
package app.checkout;

import app.common.AppUtils;
import app.core.ApiClient;
import app.drawer.RestoreOrderManager;
import app.listeners.PaymentResponseHandler;

import com.alnoro.jallator.Cart;

import org.json.JSONObject;

import payment.PaymentMethod;

public final class SimpleCheckoutCallbackWithType extends ApiClient.ApiCallback {
    public final PaymentResponseHandler handler;

    public final PaymentMethod paymentMethod;

    public final Cart.ExportResult result;

    public SimpleCheckoutCallbackWithType(PaymentResponseHandler handler, PaymentMethod paymentMethod, Cart.ExportResult result) {
        this.handler = handler;
        this.paymentMethod = paymentMethod;
        this.result = result;
    }

    /**
     * Rewrites CDN URL keys, passes the reply on with the payment method, then clears the
     * checkout-clicked flag even when there is no handler.
     */
    @Override
    public final void onSuccess(JSONObject json) {
        json = AppUtils.replaceKeyOfCDNUrl(json);
        PaymentResponseHandler paymentResponseHandler = this.handler;
        if (paymentResponseHandler != null) {
            paymentResponseHandler.onDataReceived(json, this.paymentMethod);
        }
        RestoreOrderManager.setCheckoutClicked(false);
    }

    /**
     * Errors leave the checkout-clicked flag set.
     */
    @Override
    public final void onError(JSONObject json) {
        PaymentResponseHandler paymentResponseHandler = this.handler;
        if (paymentResponseHandler != null) {
            paymentResponseHandler.onStatusReceived(json, this.result.upsellCartBuilt, this.result.itemsMerged);
        }
    }
}
