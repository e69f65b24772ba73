// Stand-in for the Cardinal Mobile SDK (3-D Secure device service, com.cardinalcommerce), which no registry here
// serves; Braintree's three-d-secure library calls it. Only the members Braintree references.
// Shows no challenge; Cardinal.cca_continue hands its failure straight to the receiver.
package com.cardinalcommerce.cardinalmobilesdk.models;

import androidx.fragment.app.FragmentActivity;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalValidateReceiver;

public class CardinalChallengeObserver {
    private final FragmentActivity activity;
    private final CardinalValidateReceiver receiver;

    public CardinalChallengeObserver(FragmentActivity activity, CardinalValidateReceiver receiver) {
        this.activity = activity;
        this.receiver = receiver;
    }

    public void fail(ValidateResponse response) {
        receiver.onValidated(activity, response, null);
    }
}
