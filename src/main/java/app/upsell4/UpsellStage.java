/*
 * Stages of the upsell flow, from precheck to cart update.
 */
package app.upsell4;

public enum UpsellStage {
    PRECHECK,
    NORMAL,
    UPSELL,
    UPSELL_ASK_PRICE,
    HOLIDAY_CARD,
    UPDATE_CART,
    SELF_INK_STAMP
}
