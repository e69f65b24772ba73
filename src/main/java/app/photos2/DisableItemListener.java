/*
 * Dialog button handler that turns off date display on one cart item, then refreshes the
 * SelectSizeActivity item list so the change is redrawn.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

public final class DisableItemListener implements DialogInterface.OnClickListener {

    public final SelectSizeActivity activity;

    public final Cart.CartItem cartItem;

    public DisableItemListener(SelectSizeActivity selectSizeActivity, Cart.CartItem cartItem) {
        this.activity = selectSizeActivity;
        this.cartItem = cartItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.cartItem.setShowDate(false, true);
        this.activity.itemsAdapter.refresh();
    }
}
