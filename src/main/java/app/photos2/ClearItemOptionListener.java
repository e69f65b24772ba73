/*
 * Dialog button handler that clears an item's entered location, turns location display back on and
 * reopens the location input for that item in SelectSizeActivity.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class ClearItemOptionListener implements DialogInterface.OnClickListener {

    public final SelectSizeActivity activity;

    public final Cart.CartItem cartItem;

    public ClearItemOptionListener(SelectSizeActivity selectSizeActivity, Cart.CartItem cartItem) {
        this.activity = selectSizeActivity;
        this.cartItem = cartItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Cart.CartItem cartItem = this.cartItem;
        // The item state is changed first, so showLocationInput sees a null inputLocation and
        // location display already turned on.
        cartItem.inputLocation = null;
        cartItem.setShowLocation(true, true);
        SelectSizeActivity.showLocationInput(this.activity, this.cartItem);
    }
}
