/*
 * Declares getters for a BitmapPixels source, an UpsellCartItemFactory and a CartItemHolder.
 */
package app.provider;

import bitmap.BitmapPixels;

import upsell.UpsellCartItemFactory;

import cart.CartItemHolder;

public interface AppComponents {

    BitmapPixels getDataSource();

    UpsellCartItemFactory getConfig();

    CartItemHolder getNetworkClient();
}
