package app.checkout;

import app.listeners.PaymentResponseHandler;
import app.upload2.SyleNiaApi;

import org.json.JSONObject;

/**
 * Forwards upload results to an optional handler (the SyleNiaApi counterpart of
 * SimpleCheckoutCallback).
 */
public final class SimpleUploadCallback extends SyleNiaApi.ApiCallback {

    private final PaymentResponseHandler handler;

    SimpleUploadCallback(PaymentResponseHandler onTrace) {
        this.handler = onTrace;
    }

    @Override
    public void onError(JSONObject data) {
        // The dialog is closed before the status is delivered; the true flag marks it as coming
        // from this upload path.
        if (handler != null) {
            handler.onClose();
            handler.onStatusReceived(data, true, false);
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        if (handler != null) {
            handler.onDataReceived(data, null);
        }
    }
}
