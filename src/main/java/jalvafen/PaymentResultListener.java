/*
 * Receives the outcome of a payment attempt, either a nonce or an error.
 */
package jalvafen;

import com.braintreepayments.api.PaymentMethodNonce;

public interface PaymentResultListener {

  void onNonceReceived(PaymentMethodNonce nonce);

  void onError(Exception error);
}
