/*
 * Bridges Braintree's 3-D Secure flow to a PaymentResultListener. The constructor creates a
 * ThreeDSecureClient for the activity and registers this object as its listener, so results of
 * verifications started on that client come back here. A failure forwards the exception to
 * onError, and a success forwards the tokenized card from the result to onNonceReceived.
 */
package app.payments.threeds;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.ThreeDSecureClient;
import com.braintreepayments.api.ThreeDSecureListener;
import com.braintreepayments.api.ThreeDSecureResult;

import jalvafen.PaymentResultListener;

public final class ThreeDSecureHandler implements ThreeDSecureListener {
    public final FragmentActivity activity;
    public final PaymentResultListener callback;
    public final ThreeDSecureClient threeDSecureClient;

    public ThreeDSecureHandler(FragmentActivity activity, BraintreeClient braintreeClient, PaymentResultListener callback) {

        this.activity = activity;
        this.callback = callback;
        threeDSecureClient = new ThreeDSecureClient(activity, braintreeClient);

        threeDSecureClient.setListener(this);
    }

    @Override
    public final void onThreeDSecureFailure(@NonNull Exception error) {
        callback.onError(error);
    }

    @Override
    public final void onThreeDSecureSuccess(@NonNull ThreeDSecureResult result) {
        callback.onNonceReceived(result.getTokenizedCard());
    }
}
