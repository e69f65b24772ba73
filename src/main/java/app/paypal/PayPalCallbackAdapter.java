package app.paypal;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;
import com.braintreepayments.api.PayPalAccountNonce;
import com.braintreepayments.api.PayPalClient;
import com.braintreepayments.api.PayPalListener;

import jalvafen.PaymentResultListener;

/**
 * Forwards the PayPal client's results to a {@link PaymentResultListener}.
 */
public final class PayPalCallbackAdapter implements PayPalListener
{
    public final PayPalClient    payPalClient;
    public final PaymentResultListener resultHandler;
    public final FragmentActivity          activity;

    /***
     * Creates the PayPal client and registers this adapter as its listener.
     * @param activity_ The activity the PayPal client is bound to.
     * @param braintreeClient The Braintree client used by the PayPal client.
     * @param resultHandler Receives the nonce or the error of the PayPal flow.
     */
    public PayPalCallbackAdapter(final FragmentActivity activity_, final BraintreeClient braintreeClient, final PaymentResultListener resultHandler)
    {
        activity = activity_;
        
        // resultHandler is set before setListener below, so no callback from the client can find
        // it unset.
        this.resultHandler = resultHandler;
        payPalClient = new PayPalClient(activity, braintreeClient);
        payPalClient.setListener(this);
    }

    /**
     * Every failure and every success goes to exactly one resultHandler method. Nothing is retried
     * or filtered here.
     */
    @Override
    public final void onPayPalFailure(@NonNull final Exception error)
    {
        resultHandler.onError(error);
    }

    @Override
    public final void onPayPalSuccess(@NonNull final PayPalAccountNonce payPalAccountNonce)
    {
        resultHandler.onNonceReceived(payPalAccountNonce);
    }
}
