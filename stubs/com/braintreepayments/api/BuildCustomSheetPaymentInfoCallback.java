// Stand-in for Braintree Samsung Pay (com.braintreepayments.api:samsung-pay, not served).
package com.braintreepayments.api;

import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;

public interface BuildCustomSheetPaymentInfoCallback {
    void onResult(CustomSheetPaymentInfo.Builder builder, Exception error);
}
