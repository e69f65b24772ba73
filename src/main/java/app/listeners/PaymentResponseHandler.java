/*
 * Callback contract for payment flows: received data with its payment method, status with update
 * and capture flags, plus close and reset.
 */
package app.listeners;

import org.json.JSONObject;

import payment.PaymentMethod;

public interface PaymentResponseHandler {
    void onDataReceived(JSONObject data, PaymentMethod method);

    void onClose();

    void onReset();

    void onStatusReceived(JSONObject data, boolean updated, boolean requireCapture);
}
