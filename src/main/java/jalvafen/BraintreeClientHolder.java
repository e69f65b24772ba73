/*
 * Keeps a single lazily built BraintreeClient for one activity, along with the payment listener
 * and several handler references that callers can set. withBraintreeClient builds the client on
 * first use with a token provider and hands it straight to the callback; later calls reuse the
 * cached instance. requestBraintreeClient is the same path, with a MultiCallback that wraps this
 * holder and the given flag.
 */
package jalvafen;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.braintreepayments.api.BraintreeClient;

import flags.BaseFlag;

import app.dispatch2.MultiCallback;

import app.paypal.PayPalCallbackAdapter;
import app.payments.threeds.ThreeDSecureHandler;
import googlepay.GooglePayResultHandler;
import localpayment.LocalPaymentHandler;
import payment.card.CardFlow;
import samsungpay.SamsungPayHandler;

public final class BraintreeClientHolder {

  @NonNull
  public final PaymentResultListener paymentListener;

  public SamsungPayHandler threeDsHelper;

  public BraintreeClient braintreeClient;
  public final FragmentActivity activity;

  public PayPalCallbackAdapter deviceSessionHelper;
  public CardFlow cardHelper;
  public ThreeDSecureHandler paypalHelper;
  public LocalPaymentHandler venmoHelper;
  public GooglePayResultHandler paymentHelper;

  public BraintreeClientHolder(FragmentActivity activity, @NonNull PaymentResultListener paymentListener) {
    this.paymentListener = paymentListener;
    this.activity = activity;
  }


  /***
   * 获取BraintreeClient然后callback
   * */
  public final void withBraintreeClient(@NonNull BraintreeClientCallback callback) {
    // The callback runs synchronously on the caller's thread in both branches, cached or newly
    // built.
    if (braintreeClient != null) {
      callback.onClientReady(braintreeClient);
      return;
    }
    // The client is built from the activity and a provider that fetches its client token from the
    // app's API.
    BraintreeClient braintreeClient = new BraintreeClient(activity, new BraintreeTokenProvider());
    this.braintreeClient = braintreeClient;
    callback.onClientReady(braintreeClient);
  }

  public final void requestBraintreeClient(BaseFlag baseFlag) {
    withBraintreeClient(new MultiCallback(8, this, baseFlag));
  }
}
