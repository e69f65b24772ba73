/*
 * Places from which the upsell flow can be entered.
 */
package app.upsell4;

public enum UpsellEntryPoint {
    CHECKOUT,
    LEFT_DRAWER,
    POST_HOLIDAY_CARD
}
