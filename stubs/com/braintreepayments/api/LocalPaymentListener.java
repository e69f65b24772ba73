// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment, not served):
// receives the outcome of a local payment.
package com.braintreepayments.api;

public interface LocalPaymentListener {
    void onLocalPaymentSuccess(LocalPaymentNonce localPaymentNonce);

    void onLocalPaymentFailure(Exception error);
}
