// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment, not served):
// called once a local payment was started, or failed to start.
package com.braintreepayments.api;

public interface LocalPaymentStartCallback {
    void onResult(LocalPaymentResult localPaymentResult, Exception error);
}
