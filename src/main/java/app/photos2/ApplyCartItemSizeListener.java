/*
 * Handles a dialog click for a size or font choice on one cart item. It refreshes that item's
 * preview, rebinds the page the adapter marks as current, and refreshes the adapter. It then
 * copies the item's font to other cart items that hold a "3.5x4" print and do not match the skip
 * rule below. The selected item is compared by reference, so it is never changed by the loop.
 */
package app.photos2;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;

public final class ApplyCartItemSizeListener implements DialogInterface.OnClickListener {
    public final Cart.CartItem item;
    public final SelectSizeActivity activity;

    public ApplyCartItemSizeListener(SelectSizeActivity activity, Cart.CartItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }

    @Override
	public final void onClick(DialogInterface dialog, int which) {
        Cart.CartItem selectedItem = item;
        SelectSizeActivity activity = this.activity;
        // The selected item's preview is updated first, so the rebind below works from the updated
        // item.
        SelectSizeActivity.updateItemPreview(selectedItem);

        View currentView = activity.itemsAdapter.currentView;
        if (currentView != null)
        {
            SelectSizeActivity.ItemViewHolder vh = (SelectSizeActivity.ItemViewHolder) currentView.getTag(R.id.size_view_item);
            // Both watchers are detached while bindViewHolder fills the fields, so the values it
            // sets do not reach captionWatcher or textWatcher. They are attached again right
            // after, in the same order.
            vh.captionEdit.removeTextChangedListener(activity.captionWatcher);
            vh.titleText.removeTextChangedListener(activity.textWatcher);
            SelectSizeActivity.bindViewHolder(vh, selectedItem, false);
            vh.captionEdit.addTextChangedListener(activity.captionWatcher);
            vh.titleText.addTextChangedListener(activity.textWatcher);
        }

        activity.itemsAdapter.refresh();

        for (final Cart.CartItem currentItem : Cart.getInstance().getItems()) {
            if (currentItem == null || currentItem == selectedItem) {
                continue;
            }

            // Skips an item that already has applyAllRetro on with the same font, shows both date
            // and location, and has no typed location or date. Such an item keeps its font as it
            // is.
            if (currentItem.applyAllRetro && TextUtils.equals(currentItem.font, selectedItem.font)
                    && currentItem.showDate && currentItem.showLocation && TextUtils.isEmpty(currentItem.inputLocation) && TextUtils.isEmpty(currentItem.inputDate)) {
                continue;
            }

            // Only items with a positive "3.5x4" count get the font; a count of 0 or below is
            // skipped.
            if (currentItem.getSizeCount("3.5x4") <= 0) {
                continue;
            }

            // font and fontName are copied together and the preview is redrawn, so the item never
            // shows one without the other.
            currentItem.font = selectedItem.font;
            currentItem.fontName = selectedItem.fontName;
            SelectSizeActivity.updateItemPreview(currentItem);
        }
    }
}
