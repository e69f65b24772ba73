// Stand-in for Braintree Samsung Pay (com.braintreepayments.api:samsung-pay, not served).
package com.braintreepayments.api;

public interface SamsungPayIsReadyToPayCallback {
    void onResult(boolean isReadyToPay, Exception error);
}
