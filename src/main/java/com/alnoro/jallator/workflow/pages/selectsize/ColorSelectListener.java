/*
 * Click handler for a border color button; the clicked view's tag must be a Product.BorderColor.
 * It acts only when the current selection has a cart item, the color or name differs from the
 * item's values, and a current item view exists. It then paints the border, stores color and name
 * on the item, and offers a dialog to apply the color to every item if more than one has a 3.5x4
 * print. Finally it marks the matching button selected, saves the item cache and refreshes the
 * selection.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import app.upsell4.MDProductFactory.Product;
import app.colors.ColorUtils;
import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton;
import app.photos2.ApplyToCartItemsListener;
import app.photos2.FragmentDialogColorListener;
import app.log.Logger;

public final class ColorSelectListener implements View.OnClickListener {
    public final SelectSizeActivity activity;

    public ColorSelectListener(SelectSizeActivity selectSizeActivity) {
        this.activity = selectSizeActivity;
    }

    @Override
    public final void onClick(View view) {
        Product.BorderColor borderColor = (Product.BorderColor) view.getTag();
        Cart.CartItem cartItemFindCartItem = SelectSizeActivity.findCartItem(this.activity.currentSelection);
        if (cartItemFindCartItem != null) {
            // Either field differing counts as a change, and TextUtils.equals treats two nulls as
            // equal. Clicking the color already in use does nothing.
            if (!TextUtils.equals(cartItemFindCartItem.borderColor, borderColor.color) || !TextUtils.equals(cartItemFindCartItem.borderName, borderColor.title)) {
                View currentView = this.activity.itemsAdapter.currentView;
                if (currentView != null) {
                    SelectSizeActivity.ItemViewHolder itemViewHolder = (SelectSizeActivity.ItemViewHolder) currentView.getTag(R.id.size_view_item);
                    this.activity.applyBorderColor(itemViewHolder, ColorUtils.colorWithHexString(borderColor.color));
                    cartItemFindCartItem.borderColor = borderColor.color;
                    cartItemFindCartItem.borderName = borderColor.title;
                    int index = 0;
                    // Counts cart items with at least one 3.5x4 print. For example, three such
                    // items give 3, which shows the dialog below, while one item gives 1 and no
                    // dialog.
                    int retroItemCount = 0;
                    for (Cart.CartItem cartItem : Cart.getInstance().getItems()) {
                        if (cartItem.getSizeCount("3.5x4") > 0) {
                            retroItemCount++;
                        }
                    }
                    Logger.i("SelectSizeActivity", "getRetroItemCount count:" + retroItemCount);
                    // With several retro prints, offer to apply the color to all of them.
                    if (retroItemCount > 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                        builder.setTitle(R.string.txt_apply_color);
                        // The negative button has no listener, so it only dismisses the dialog and
                        // leaves the color on the selected item alone.
                        builder.setMessage(R.string.txt_apply_color_msg).setPositiveButton(R.string.txt_apply_color_btn_all, new ApplyToCartItemsListener(cartItemFindCartItem)).setNegativeButton(R.string.txt_apply_color_btn_selected, null);
                        AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new FragmentDialogColorListener(this.activity, dialog, 0));
                        // show() does not block, so the buttons, cache and selection below update
                        // at once, before the user answers.
                        dialog.show();
                    }
                    if (itemViewHolder.colorButtons.getChildCount() > 0) {
                        while (index < itemViewHolder.colorButtons.getChildCount()) {
                            WDCircleColorButton wDCircleColorButton = (WDCircleColorButton) itemViewHolder.colorButtons.getChildAt(index);
                            // Buttons are matched by title, not by color value, so each button
                            // whose tag has the chosen title is selected and every other button is
                            // deselected.
                            wDCircleColorButton.setSelected(TextUtils.equals(borderColor.title, ((Product.BorderColor) wDCircleColorButton.getTag()).title));
                            index++;
                        }
                    }
                    Cart.getInstance().saveItemCache(cartItemFindCartItem);
                    SelectSizeActivity.refreshSelection(this.activity);
                }
            }
        }
    }
}
