/*
 * Mutable holder for a payment nonce and an error message, with no logic.
 */
package app.payments.threeds;

public final class ThreeDSecureState {
    public String errorMessage;

    public String paymentNonce;
}
