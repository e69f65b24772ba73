// Stand-in for the Cardinal Mobile SDK (3-D Secure device service, com.cardinalcommerce), which no registry here
// serves; Braintree's three-d-secure library calls it. Only the members Braintree references.
// No 3-D Secure session is ever set up: init reports a failure (no consumer session id) and a challenge
// ends with an ERROR response; never an approved authentication.
package com.cardinalcommerce.cardinalmobilesdk;

import android.content.Context;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalActionCode;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalChallengeObserver;
import com.cardinalcommerce.cardinalmobilesdk.models.CardinalConfigurationParameters;
import com.cardinalcommerce.cardinalmobilesdk.models.ValidateResponse;
import com.cardinalcommerce.cardinalmobilesdk.services.CardinalInitService;

public class Cardinal {
    private static final Cardinal INSTANCE = new Cardinal();
    private static final String NO_SERVICE = "3-D Secure service not available";

    private Cardinal() {
    }

    public static Cardinal getInstance() {
        return INSTANCE;
    }

    public void configure(Context context, CardinalConfigurationParameters parameters) {
    }

    public void init(String jwt, CardinalInitService service) {
        service.onValidated(new ValidateResponse(CardinalActionCode.ERROR, NO_SERVICE), null);
    }

    public void cca_continue(String transactionId, String payload, CardinalChallengeObserver observer) {
        observer.fail(new ValidateResponse(CardinalActionCode.ERROR, NO_SERVICE));
    }
}
