package app.checkout;

import app.listeners.PaymentResponseHandler;
import payment.PaymentMethod;
import app.upload2.SyleNiaApi;

import java.io.File;

import org.json.JSONObject;

/**
 * Owns the uploaded file, if any, and deletes it once the upload succeeds.
 */
public final class FileCheckoutCallback extends SyleNiaApi.ApiCallback {

    private final PaymentResponseHandler handler;
    private final File file;
    private final PaymentMethod paymentMethod;

    FileCheckoutCallback(File file, PaymentResponseHandler handler, PaymentMethod paymentMethod) {
        this.file = file;
        this.handler = handler;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onError(JSONObject data) {
        // On error the file is kept and the handler is not closed.
        if (handler != null) {
            handler.onStatusReceived(data, true, false);
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        // A file, when there is one, is deleted before the handler is told, whether or not
        // delete succeeds.
        if (file != null) {
            file.delete();
        }
        if (handler != null) {
            handler.onDataReceived(data, paymentMethod);
        }
    }
}
