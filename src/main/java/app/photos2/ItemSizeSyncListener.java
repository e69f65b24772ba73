/*
 * Handles a dialog click by finding the first cart item, in list order, that has a pending change
 * for any key in its sizeFinishes. It turns the view pager to that item's position and opens the
 * size dialog with that size's count and display label. If no item has a pending change, nothing
 * happens.
 */
package app.photos2;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;

import java.util.List;

import app.analytics.tracking.SizeTypesHelper;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class ItemSizeSyncListener implements DialogInterface.OnClickListener {

    public final SelectSizeActivity activity;

    public ItemSizeSyncListener(SelectSizeActivity activity) {
        this.activity = activity;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        // A finishing activity gets no page switch or dialog.
        if (activity.isFinishing()) {
            return;
        }

        SelectSizeActivity activity = this.activity;

        List<Cart.CartItem> applyAllItemsWithDifferentSizes = Cart.getInstance().getItems();
        // The cart list index is used as the pager position, so pager pages and cart items must be
        // in the same order.
        for (int i = 0; i < applyAllItemsWithDifferentSizes.size(); i++) {
            Cart.CartItem cartItem = applyAllItemsWithDifferentSizes.get(i);
            for (String size : cartItem.sizeFinishes.keySet()) {
                if (SelectSizeActivity.hasPendingSizeChange(cartItem, size)) {
                    activity.viewPager.setCurrentItem(i);
                    UpsellSizeCatalog.UpsellSizeDescription description = SizeTypesHelper.sharedController().findSizeByName(size);
                    // The label falls back to the raw size key when the catalog has no match, so
                    // an unknown key such as "5x7" is shown as "5x7".
                    String strSize = description != null ? description.stdLabel : size;
                    activity.showSizeDialog(size, cartItem.getSizeCount(size), strSize);
                    // Only the first item with a pending size gets a page switch and dialog,
                    // so the dialog edits the item the pager shows.
                    return;
                }
            }
        }
    }
}
