// Stand-in for Braintree Samsung Pay (com.braintreepayments.api:samsung-pay, not served).
package com.braintreepayments.api;

import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

public interface SamsungPayListener {
    void onSamsungPayCardInfoUpdated(CardInfo cardInfo, CustomSheet customSheet);

    void onSamsungPayStartError(Exception error);

    void onSamsungPayStartSuccess(SamsungPayNonce samsungPayNonce, CustomSheetPaymentInfo paymentInfo);
}
