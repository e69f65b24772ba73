/*
 * Reacts to the apply-to-all switch of the retro menu for the cart item behind the select size
 * screen's current selection. It reaches that screen through the sub view's retro listener and
 * scans the shared Cart singleton. It then either stores the switch state on the item at once or,
 * when turning it on could affect other items, opens a confirmation dialog whose two buttons hand
 * the item to separate listeners. Nothing happens when the listener is unset or no cart item
 * matches the selection.
 */
package app.upsell.support;

import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDRetroMenuSubView;

import java.util.Iterator;

import app.photos2.MaskDialogColorListener;
import app.photos2.UnflagCartItemListener;
import app.photos2.ApplyCartItemSizeListener;

/**
 * Turns applying the retro options to all cart items on or off.
 */
public final class ApplyAllCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final WDRetroMenuSubView menuSubView;

    public ApplyAllCheckListener(WDRetroMenuSubView subView) {
        this.menuSubView = subView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RetroMenuListener retroListener = menuSubView.retroListener;
        if (retroListener != null) {
            // The cast assumes the retro listener is a SelectSizeActivity.RetroMenuListener; any
            // other type throws ClassCastException.
            SelectSizeActivity activity = ((SelectSizeActivity.RetroMenuListener) retroListener).selectSizeActivity;

            final Cart.CartItem mCartItem = SelectSizeActivity.findCartItem(activity.currentSelection);
            if (mCartItem == null)
                return;

            // The two flags may be set by different items, and only items holding 3.5x4 prints are
            // checked. With current item A holding a location and another item B holding none,
            // both with 3.5x4 prints, A sets hasUserContent and B sets hasOtherItem, so
            // confirmation is needed.
            boolean hasUserContent = false;
            boolean hasOtherItem = false;
            boolean needConfirm = false;
            Cart mCart = Cart.getInstance();
            Iterator<Cart.CartItem> it = mCart.getItems().iterator();
            while (it.hasNext()) {
                Cart.CartItem item = it.next();
                // Only items with 3.5x4 prints count
                if (item != null && item.getSizeCount("3.5x4") > 0) {
                    if (!hasUserContent && (!TextUtils.isEmpty(item.inputLocation) || !TextUtils.isEmpty(item.inputDate))) {
                        hasUserContent = true;
                    }

                    if (!hasOtherItem && item != mCartItem) {
                        hasOtherItem = true;
                    }
                    if (hasUserContent && hasOtherItem) {
                        needConfirm = true;
                        break;
                    }
                }
            }

            // Unchecking never asks. The dialog cannot be dismissed by the back key or by taps
            // outside it, so one of its two buttons decides the outcome.
            if (isChecked && needConfirm) {
                // Ask the user to confirm before applying to all items.
                AlertDialog.Builder dialog = new AlertDialog.Builder(
                        activity);
                dialog.setTitle(R.string.txt_apply_all);
                dialog.setMessage(R.string.txt_apply_all_msg)
                        .setPositiveButton(R.string.TXT_OK, new ApplyCartItemSizeListener(activity, mCartItem))
                        .setNegativeButton(R.string.TXT_CANCEL, new UnflagCartItemListener(activity, mCartItem));
                AlertDialog alertDialog = dialog.create();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
                alertDialog.setOnShowListener(new MaskDialogColorListener(activity, alertDialog, 0));
                alertDialog.show();
            } else {
                mCartItem.applyAllRetro = isChecked;
                Cart.getInstance().saveItemCache(mCartItem);
            }
        }
    }
}
