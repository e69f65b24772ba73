package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home;

/**
 * The product shown on the gifts-corner customize page.
 */
public class FreeGiftProduct extends ProductDetailed {
}
