/*
 * Gives the promo overlay dialog base a fixed address: the URL passed at construction is kept and
 * handed back by every getUrl call.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import androidx.fragment.app.FragmentActivity;

import app.common.PromoOverlayDialog;

/**
 * 
 * Subclass of {@link PromoOverlayDialog} for shopping cart page.
 *
 */
public final class CartUrlProvider extends PromoOverlayDialog {

    public final String url;

    public CartUrlProvider(FragmentActivity fragmentActivity, String url) {
        super(fragmentActivity);
        this.url = url;
    }

    /**
     * Returns the stored value unchanged, even if it was null.
     */
    @Override
    public final String getUrl() {
        return url;
    }
}
