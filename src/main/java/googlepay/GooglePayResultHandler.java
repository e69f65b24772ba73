/*
 * Wraps a Braintree GooglePayClient for a FragmentActivity and relays its results to a
 * PaymentResultListener. The constructor creates the client and registers this object as its
 * listener, so requestPayment can only be called once construction is done. requestPayment builds
 * a GooglePayRequest from a BaseFlag's amount and currency. The outcome comes back later through
 * onGooglePaySuccess, which forwards the nonce, or onGooglePayFailure, which forwards the
 * exception.
 */
package googlepay;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.GooglePayClient;
import com.braintreepayments.api.GooglePayListener;
import com.braintreepayments.api.GooglePayRequest;
import com.braintreepayments.api.PaymentMethodNonce;

import com.google.android.gms.wallet.TransactionInfo;

import flags.BaseFlag;
import jalvafen.PaymentResultListener;

public final class GooglePayResultHandler implements GooglePayListener {
    public final FragmentActivity activity;
    public final PaymentResultListener callbacks;
    public final GooglePayClient googlePayClient;

    public GooglePayResultHandler(
            FragmentActivity fragmentActivity,
            BraintreeClient braintreeClient,
            PaymentResultListener paymentResultListener) {
        this.activity = fragmentActivity;
        this.callbacks = paymentResultListener;
        this.googlePayClient = new GooglePayClient(fragmentActivity, braintreeClient);
        // Without this registration, the success and failure callbacks below would never reach
        // callbacks.
        this.googlePayClient.setListener(this);
    }

    @Override
    public final void onGooglePayFailure(@NonNull Exception exc) {
        // Failures, including ones raised by the client for this request, go to onError unchanged.
        this.callbacks.onError(exc);
    }

    @Override
    public final void onGooglePaySuccess(@NonNull PaymentMethodNonce nonce) {
        this.callbacks.onNonceReceived(nonce);
    }

    /**
     * Opens the Google Pay sheet for the flag's amount and currency; the result comes back to this
     * handler.
     */
    public final void requestPayment(BaseFlag flag) {
        GooglePayRequest request = new GooglePayRequest();
        TransactionInfo.Builder transactionInfo = TransactionInfo.newBuilder();
        // The amount is converted through float. For example, 12.5 becomes "12.5" and 10 becomes
        // "10.0"; values with many digits may be rounded by float precision.
        transactionInfo.setTotalPrice("" + flag.amount.floatValue());
        // In Google Pay's WalletConstants, 3 is TOTAL_PRICE_STATUS_FINAL, so the sheet shows the
        // price as final.
        transactionInfo.setTotalPriceStatus(3);
        transactionInfo.setCurrencyCode(flag.currencyCode);
        request.setTransactionInfo(transactionInfo.build());
        googlePayClient.requestPayment(activity, request);
    }
}
