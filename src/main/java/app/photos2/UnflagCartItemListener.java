/*
 * Dialog button handler that clears applyAllRetro on one cart item. It then refreshes the
 * SelectSizeActivity item list and saves the item's cache through the Cart singleton.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class UnflagCartItemListener implements DialogInterface.OnClickListener {

    public final SelectSizeActivity activity;

    public final Cart.CartItem cartItem;

    public UnflagCartItemListener(SelectSizeActivity selectSizeActivity, Cart.CartItem cartItem) {
        this.activity = selectSizeActivity;
        this.cartItem = cartItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The list is refreshed from the in-memory item before the change is saved to the cache.
        this.cartItem.applyAllRetro = false;
        this.activity.itemsAdapter.refresh();
        Cart.getInstance().saveItemCache(this.cartItem);
    }
}
