/*
 * Dialog button handler that turns off location display on one cart item, then refreshes the
 * SelectSizeActivity item list.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class DeselectItemListener implements DialogInterface.OnClickListener {

    public final SelectSizeActivity activity;

    public final Cart.CartItem cartItem;

    public DeselectItemListener(SelectSizeActivity selectSizeActivity, Cart.CartItem cartItem) {
        this.activity = selectSizeActivity;
        this.cartItem = cartItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The refresh has to follow the state change, so the list redraws with the location hidden
        // for this item.
        this.cartItem.setShowLocation(false, true);
        this.activity.itemsAdapter.refresh();
    }
}
