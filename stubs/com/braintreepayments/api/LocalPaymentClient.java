// Stand-in for Braintree local payments (com.braintreepayments.api:local-payment, not served):
// no local payment method can be approved here, so approval reports a failure to the listener.
package com.braintreepayments.api;

import androidx.fragment.app.FragmentActivity;

public class LocalPaymentClient {
    private LocalPaymentListener listener;

    public LocalPaymentClient(FragmentActivity activity, BraintreeClient braintreeClient) {
    }

    public void setListener(LocalPaymentListener listener) {
        this.listener = listener;
    }

    public void approveLocalPayment(FragmentActivity activity, LocalPaymentResult localPaymentResult) {
        if (listener != null) {
            listener.onLocalPaymentFailure(new BraintreeException("Local payments are not available"));
        }
    }
}
