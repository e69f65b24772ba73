/*
 * Callback that is handed a ready Braintree client once one exists.
 */
package jalvafen;

import androidx.annotation.NonNull;

import com.braintreepayments.api.BraintreeClient;

public interface BraintreeClientCallback {

  void onClientReady(@NonNull BraintreeClient client);
}
