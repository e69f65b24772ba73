package app.payments.threeds;

/**
 * Hears that a 3-D Secure card verification has started.
 */
public interface VerificationCallback {
    void onVerificationStarted();
}
