/*
 * Builds the analytics event of type "CheckOutPayment.Method.Tapped"; when built from a
 * PaymentMethod, its properties hold exactly one entry.
 */
package app.analytics.events

class CheckOutPaymentMethodTappedEvent(
    parameters: Map<String, Any?>?,
    options: EventOptions?,
) : AnalyticsEvent<CheckOutPaymentMethodTappedEvent>(
    eventType = "CheckOutPayment.Method.Tapped",
    eventProperties = parameters,
    eventOptions = options,
    eventFactory = ::CheckOutPaymentMethodTappedEvent,
) {
    /**
     * Stores the label rather than the enum name under "paymentMethod", so GOOGLE_PAY sends
     * "Google Pay"; options stay null.
     */
    constructor(paymentMethod: PaymentMethod) : this(mapOf("paymentMethod" to paymentMethod.label), null)

    /**
     * Each constant's label is the exact string that is sent.
     */
    enum class PaymentMethod(val label: String) {
        APPLE_PAY("Apple Pay"),
        PAY_PAL("PayPal"),
        PAY_PAL_PAY_LATER("PayPal PayLater"),
        GOOGLE_PAY("Google Pay"),
        SAMSUNG_PAY("Samsung Pay"),
        CREDIT_CART("Credit Cart"),
    }
}
