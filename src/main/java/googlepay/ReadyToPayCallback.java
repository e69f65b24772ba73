/*
 * Adapts both the Braintree Google Pay and Samsung Pay ready-to-pay callbacks to one
 * BooleanResultCallback and passes on only the readiness flag. Neither the exception argument nor
 * the kind given at construction is read.
 */
package googlepay;

import com.braintreepayments.api.GooglePayIsReadyToPayCallback;
import com.braintreepayments.api.SamsungPayIsReadyToPayCallback;

import jalvafen.BooleanResultCallback;

public final class ReadyToPayCallback implements
        GooglePayIsReadyToPayCallback,
        SamsungPayIsReadyToPayCallback {

    public final int kind;
    public final BooleanResultCallback target;

    public ReadyToPayCallback(BooleanResultCallback callback, int i) {
        this.kind = i;
        this.target = callback;
    }

    @Override
    public final void onResult(boolean isReadyToPay, Exception exc) {
        this.target.onResult(isReadyToPay);
    }
}
