package googlepay;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayListener;
import com.braintreepayments.api.PaymentMethodNonce;

import jalvafen.PaymentResultListener;

/**
 * Bridges Google Pay client results to a PaymentResultListener: a nonce on success, the exception
 * on failure.
 */
public final class GooglePayResultHandler implements GooglePayListener {
    public final FragmentActivity activity;
    public final PaymentResultListener callbacks;
    public final GooglePayClient googlePayClient;

    public GooglePayResultHandler(
            FragmentActivity fragmentActivity,
            BraintreeClient braintreeClient,
            PaymentResultListener paymentResultListener) {
        this.activity = fragmentActivity;
        this.callbacks = paymentResultListener;
        this.googlePayClient = new GooglePayClient(fragmentActivity, braintreeClient);
        // Google Pay results reach this handler only after it is registered as the client's
        // listener.
        this.googlePayClient.setListener(this);
    }

    @Override
    public final void onGooglePayFailure(@NonNull Exception exc) {
        this.callbacks.onError(exc);
    }

    @Override
    public final void onGooglePaySuccess(@NonNull PaymentMethodNonce nonce) {
        this.callbacks.onNonceReceived(nonce);
    }
}
