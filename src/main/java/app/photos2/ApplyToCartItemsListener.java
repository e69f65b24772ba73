/*
 * Dialog button handler that copies one cart item's border name and color onto the other items in
 * the shared Cart singleton. It saves the cache of each item it changes.
 */
package app.photos2;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.alnoro.jallator.Cart;

public final class ApplyToCartItemsListener implements DialogInterface.OnClickListener {

    public final Cart.CartItem sourceItem;

    public ApplyToCartItemsListener(Cart.CartItem cartItem) {
        this.sourceItem = cartItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        for (Cart.CartItem cartItem : Cart.getInstance().getItems()) {
            // An item is updated only if it is non-null, differs in border name or color, and has
            // a positive "3.5x4" size count. TextUtils.equals treats two nulls as equal, and the
            // source item always matches itself, so it is skipped.
            if (cartItem != null && ((!TextUtils.equals(cartItem.borderName, this.sourceItem.borderName) || !TextUtils.equals(cartItem.borderColor, this.sourceItem.borderColor)) && cartItem.getSizeCount("3.5x4") > 0)) {
                Cart.CartItem source = this.sourceItem;
                cartItem.borderColor = source.borderColor;
                cartItem.borderName = source.borderName;
                Cart.getInstance().saveItemCache(cartItem);
            }
        }
    }
}
