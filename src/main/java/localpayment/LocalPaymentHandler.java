/*
 * Passes Braintree local payment results on to the app's PaymentResultListener. The constructor
 * creates a LocalPaymentClient for the given activity and Braintree client, and registers this
 * handler as its listener. A success passes the nonce to onNonceReceived, and a failure passes the
 * exception to onError.
 */
package localpayment;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.LocalPaymentClient;
import com.braintreepayments.api.LocalPaymentListener;
import com.braintreepayments.api.LocalPaymentNonce;
import com.braintreepayments.api.LocalPaymentResult;

import jalvafen.PaymentResultListener;

public final class LocalPaymentHandler implements LocalPaymentListener {
    public final FragmentActivity activity;
    public final LocalPaymentClient client;
    public final PaymentResultListener callback;

    public LocalPaymentResult result;

    public LocalPaymentHandler(FragmentActivity activity, BraintreeClient braintreeClient, PaymentResultListener callback) {
        this.activity = activity;
        this.callback = callback;

        client = new LocalPaymentClient(activity, braintreeClient);
        // Registered in the constructor, so the handler is listening as soon as it exists and
        // before any payment flow is started on the client.
        client.setListener(this);
    }

    @Override
    public void onLocalPaymentFailure(@NonNull Exception error) {
        // The exception is passed on unchanged for the listener to handle.
        callback.onError(error);
    }

    @Override
    public void onLocalPaymentSuccess(@NonNull LocalPaymentNonce nonce) {
        callback.onNonceReceived(nonce);
    }
}
