/*
 * Confirms a size choice from a dialog. It zeroes the "4x6" count on every item in the given list,
 * applies sizeKey with its name and quantity to the activity, and rebinds the current page for
 * cartItem. It then queues preview generation on a background thread for each listed item that now
 * holds sizeKey.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

import java.util.List;

import app.core3.AppState;

public final class ApplySizeSelectionListener implements DialogInterface.OnClickListener {
    public final SelectSizeActivity activity;
    public final List items;
    public final Cart.CartItem cartItem;
    public final String sizeKey;
    public final String sizeName;
    public final int quantity;

    public ApplySizeSelectionListener(SelectSizeActivity activity, List items, String sizeKey, int quantity, String sizeName, Cart.CartItem cartItem) {
        super();
        this.activity = activity;
        this.items = items;
        this.sizeKey = sizeKey;
        this.quantity = quantity;
        this.sizeName = sizeName;
        this.cartItem = cartItem;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        for (Cart.CartItem currentItem : (List<Cart.CartItem>)
        this.items) {
            // Only positive "4x6" counts are reset, and this happens before applySizeSelection
            // runs.
            if (currentItem.getSizeCount("4x6") > 0) {
                currentItem.setSizeCount(0, "4x6", true);
            }
        }
        SelectSizeActivity activity = this.activity;
        activity.applySizeSelection(sizeKey, sizeName, true, quantity);
        SelectSizeActivity.bindViewHolder(activity.getCurrentPage(), cartItem, false);
        // Runs through postBackground, off the click handler. It reads the same items list and
        // sizeKey this listener captured. An item whose sizeKey count is 0 gets no new preview.
        AppState.getApplication().postBackground(new Runnable() {
            @Override
            public final void run() {
                for (Cart.CartItem currentItem : (List<Cart.CartItem>)
                        ApplySizeSelectionListener.this.items) {
                    if (currentItem.getSizeCount(ApplySizeSelectionListener.this.sizeKey) > 0) {
                        activity.generateSizePreview(currentItem);
                    }
                }
            }
        });
    }
}
