/*
 * Single-method callback signalling that a payment step has finished.
 */
package app.listeners;

public interface PaymentStepListener {
    void onStepFinished();
}
