package payment;

/**
 * The ways an order can be paid. Code compares ordinals directly (GOOGLE_PAY is 8, SAMSUNG_PAY
 * is 12), so the order of the constants is fixed, and name() is reported to analytics.
 */
public enum PaymentMethod {
    CREDIT_CARD,
    PAYPAL,
    IDEAL,
    SOFORT,
    SOFORT_BRAIN_TREE,
    BANCONTACT,
    P24,
    KLARNA,
    GOOGLE_PAY,
    SEPA,
    CAB,
    PAYPAL_PAY_LATER(true),
    SAMSUNG_PAY;

    /** True for the PayPal option offered as pay later. */
    public final boolean payLater;

    PaymentMethod() {
        this(false);
    }

    PaymentMethod(boolean payLater) {
        this.payLater = payLater;
    }
}
