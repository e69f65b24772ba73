// Stand-in for Braintree Samsung Pay (com.braintreepayments.api:samsung-pay, not served):
// this device has no Samsung Pay, so it is never ready to pay and every payment sheet request fails.
package com.braintreepayments.api;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

public class SamsungPayClient {
    public SamsungPayClient(BraintreeClient braintreeClient) {
    }

    public void isReadyToPay(SamsungPayIsReadyToPayCallback callback) {
        callback.onResult(false, null);
    }

    public void buildCustomSheetPaymentInfo(BuildCustomSheetPaymentInfoCallback callback) {
        callback.onResult(null, new BraintreeException("Samsung Pay is not available"));
    }

    public void startSamsungPay(CustomSheetPaymentInfo paymentInfo, SamsungPayListener listener) {
        listener.onSamsungPayStartError(new BraintreeException("Samsung Pay is not available"));
    }

    public void updateCustomSheet(CustomSheet customSheet) {
    }
}
