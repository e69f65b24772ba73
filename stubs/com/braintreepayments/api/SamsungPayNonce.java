// Stand-in for Braintree Samsung Pay (com.braintreepayments.api:samsung-pay, not served):
// the nonce of a Samsung Pay card.
package com.braintreepayments.api;

public class SamsungPayNonce extends PaymentMethodNonce {
    public SamsungPayNonce(String nonce, boolean isDefault) {
        super(nonce, isDefault);
    }
}
