// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment, not served):
// a started local payment, named by its payment id.
package com.braintreepayments.api;

public class LocalPaymentResult {
    private final String paymentId;

    public LocalPaymentResult(String paymentId) {
        this.paymentId = paymentId;
    }

    public String getPaymentId() {
        return paymentId;
    }
}
