/*
 * Lazily creates one PaymentCheckout per CheckoutType and reuses it. Lookup and creation run under
 * a lock on PaymentCheckout.class, so two threads asking for the same type get the same object.
 */
package app.checkout;

import java.util.HashMap;

public final class CheckoutFactory {

    public static HashMap<CheckoutType, PaymentCheckout> factories = new HashMap<>();

    public enum CheckoutType {
        PRECHECK,
        NORMAL,
        UPSELL,
        UPSELL_ASK_PRICE,
        HOLIDAY_CARD,
        UPDATE_CART,
        SELF_INK_STAMP
    }

    /**
     * A missing entry is built by buildCheckout and stored, so later calls for that type return
     * the cached instance.
     */
    public static PaymentCheckout getCheckoutFactory(CheckoutType type) {
        synchronized (PaymentCheckout.class) {
            if (factories.get(type) == null) {
                factories.put(type, buildCheckout(type));
            }
            return factories.get(type);
        }
    }

    public static void setFilterSquarePhotos(boolean filter) {}

    private static PaymentCheckout buildCheckout(CheckoutType type) {
        switch (type) {
            case PRECHECK:
                return new SimpleCheckout();
            case NORMAL:
                return new BraintreeCheckout();
            case UPSELL:
                return new UpsellCheckout();
            case UPSELL_ASK_PRICE:
                return new PaymentCheckoutHelper();
            case UPDATE_CART:
                return new RechargeCheckout();
            case SELF_INK_STAMP:
                return new PaymentMethodCheckout();
            default:
                // HOLIDAY_CARD and any other type use the Braintree checkout
                return new BraintreeCheckout();
        }
    }
}
