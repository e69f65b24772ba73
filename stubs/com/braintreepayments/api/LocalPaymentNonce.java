// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment, not served):
// the nonce of an approved local payment.
package com.braintreepayments.api;

public class LocalPaymentNonce extends PaymentMethodNonce {
    public LocalPaymentNonce(String nonce, boolean isDefault) {
        super(nonce, isDefault);
    }
}
