/*
 * Records the shopper's answer to the upsell dialog. The Cart singleton's backPrintingLandingPo is
 * set to "yes", "no" or "ignore".
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import android.widget.CompoundButton;

import com.alnoro.jallator.Cart;

/**
 * 
 * Callback listener for up-selling events, user making choice on the checkbox.
 *
 */
public final class UpSellChoiceListener implements UpSellDialog.UpSellCallback {

    public final ShoppingCartFragment fragment;

    public final CompoundButton button;

    public UpSellChoiceListener(ShoppingCartFragment frag, CompoundButton button) {
        this.fragment = frag;
        this.button = button;
    }

    @Override
    public final void onAnswer(boolean answer) {
        // An answer also clears the fragment's upSellPending flag and sets the checkbox to match,
        // so a "no" unchecks it.
        Cart.getInstance().backPrintingLandingPo = answer ? "yes" : "no";
        fragment.upSellPending = false;
        button.setChecked(answer);
    }

    @Override
    public final void onIgnore() {
        // Ignoring changes only the cart value. upSellPending and the checkbox stay as they were.
        Cart.getInstance().backPrintingLandingPo = "ignore";
    }
}
