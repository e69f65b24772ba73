/*
 * Pairs a SamsungPayClient built from the given Braintree client with the listener that receives
 * payment results; SamsungPayListenerAdapter reads both fields.
 */
package samsungpay;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.SamsungPayClient;

import jalvafen.PaymentResultListener;

public final class SamsungPayHandler {
    public final SamsungPayClient payClient;
    public final PaymentResultListener callback;

    public SamsungPayHandler(BraintreeClient client, PaymentResultListener callback) {
        payClient = new SamsungPayClient(client);
        this.callback = callback;
    }
}
