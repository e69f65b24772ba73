/*
 * Dialog button handler that gives a 4x6 print to each listed cart item that lacks one, then
 * applies the stored size name and tag through the activity. Only items whose 4x6 count is zero or
 * less are set to 1, so existing counts are kept. After the size is applied, it makes the current
 * item's background fully opaque and refreshes the sizes bar's quantities for the stored item.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.DialogInterface;
import android.view.View;

import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;

import java.util.List;

public final class ApplyFourBySixListener implements DialogInterface.OnClickListener {
    public final SelectSizeActivity activity;
    public final Cart.CartItem item;
    public final List items;
    public final String sizeName;
    public final String sizeTag;

    public ApplyFourBySixListener(SelectSizeActivity activity, List items, String sizeName, String sizeTag, Cart.CartItem item) {
        this.activity = activity;
        this.items = items;
        this.sizeName = sizeName;
        this.sizeTag = sizeTag;
        this.item = item;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Every item without a 4x6 print gets one.
        for (Cart.CartItem cartItem : (List<Cart.CartItem>) this.items) {
            if (cartItem.getSizeCount("4x6") <= 0) {
                cartItem.setSizeCount(1, "4x6", true);
            }
        }
        SelectSizeActivity selectSizeActivity = this.activity;
        String selectedSizeName = this.sizeName;
        String selectedSizeTag = this.sizeTag;
        boolean debugMode = SelectSizeActivity.debugMode;
        // The true and 0 arguments are passed as fixed values on this path.
        selectSizeActivity.applySizeSelection(selectedSizeName, selectedSizeTag, true, 0);
        View currentView = this.activity.itemsAdapter.currentView;
        // The holder is read from the current view's size_view_item tag. A null current view skips
        // only the opacity step.
        if (currentView != null) {
            ((SelectSizeActivity.ItemViewHolder) currentView.getTag(R.id.size_view_item)).backgroundView.setAlpha(1.0f);
        }
        // The bar is refreshed last, after the counts and the selection have changed.
        this.activity.getSizesBar().refreshCartQuantities(this.item, true);
    }
}
