/*
 * Forwards Braintree's Samsung Pay callbacks to the handler. A card update passes the custom sheet
 * to the handler's client, and a start error goes to the callback's onError. A successful start
 * passes only the nonce to onNonceReceived; the payment info is not forwarded.
 */
package samsungpay;

import androidx.annotation.NonNull;

import com.braintreepayments.api.SamsungPayListener;
import com.braintreepayments.api.SamsungPayNonce;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.CustomSheetPaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.sheet.CustomSheet;

public final class SamsungPayListenerAdapter implements SamsungPayListener {

    /**
     * Supplies both the pay client and the result callback.
     */
    public final SamsungPayHandler host;

    public SamsungPayListenerAdapter(SamsungPayHandler host) {
        this.host = host;
    }

    @Override
    public final void onSamsungPayCardInfoUpdated(@NonNull CardInfo cardInfo, @NonNull CustomSheet customSheet) {
        host.payClient.updateCustomSheet(customSheet);
    }

    @Override
    public final void onSamsungPayStartError(@NonNull Exception error) {
        host.callback.onError(error);
    }

    @Override
    public final void onSamsungPayStartSuccess(@NonNull SamsungPayNonce payMethodNonce, @NonNull CustomSheetPaymentInfo customSheetPaymentInfo) {
        host.callback.onNonceReceived(payMethodNonce);
    }
}
