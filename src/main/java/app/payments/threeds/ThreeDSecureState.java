package app.payments.threeds;

import o4.i_2;

/**
 * Both fields start null; nothing in this class sets them.
 */
public final class ThreeDSecureState extends i_2 {
    public String errorMessage;

    public String paymentNonce;

    public ThreeDSecureState() {
        super(1);
    }
}
