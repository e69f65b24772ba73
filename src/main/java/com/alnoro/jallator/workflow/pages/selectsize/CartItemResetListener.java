/*
 * Dialog button handler that clears a cart item's inputDate and turns date display back on. It
 * then rewrites the current item's title with the date text for that item.
 */
package com.alnoro.jallator.workflow.pages.selectsize;

import android.content.DialogInterface;
import android.view.View;

import com.alnoro.jallator.Cart;
import com.zalrolix.fpuk.R;

public final class CartItemResetListener implements DialogInterface.OnClickListener {
    public final SelectSizeActivity activity;
    public final Cart.CartItem item;

    public CartItemResetListener(SelectSizeActivity selectSizeActivity, Cart.CartItem cartItem) {
        this.activity = selectSizeActivity;
        this.item = cartItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        Cart.CartItem cartItem = this.item;
        cartItem.inputDate = null;
        cartItem.setShowDate(true, true);
        View currentView = this.activity.itemsAdapter.currentView;
        // With no current view, only the cart item is reset; the title is not updated.
        if (currentView != null) {
            SelectSizeActivity.ItemViewHolder itemViewHolder = (SelectSizeActivity.ItemViewHolder) currentView.getTag(R.id.size_view_item);
            // The shared textWatcher is removed while the text is set and re-added after, so this
            // programmatic change is not handled as if the user had typed it.
            itemViewHolder.titleText.removeTextChangedListener(this.activity.textWatcher);
            itemViewHolder.titleText.setText(SelectSizeActivity.getDateText(this.item));
            itemViewHolder.titleText.addTextChangedListener(this.activity.textWatcher);
        }
    }
}
