/*
 * Bundles what a card payment needs: a CardClient created from the given BraintreeClient, the host
 * activity and the listener for the payment result. It only holds them and starts nothing itself.
 */
package payment.card;

import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.CardClient;

import jalvafen.PaymentResultListener;

public final class CardFlow {

    public final PaymentResultListener callback;
    public final FragmentActivity activity;
    public final CardClient cardClient;

    public CardFlow(final FragmentActivity fragmentActivity, final BraintreeClient braintreeClient, final PaymentResultListener paymentResultListener) {
        cardClient = new CardClient(braintreeClient);
        callback = paymentResultListener;
        activity = fragmentActivity;
    }
}
