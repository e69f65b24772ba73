/*
 * Handles the show-location switch for the cart item of the select size screen's current
 * selection, reached through the sub view's retro listener. Turning it off, or turning it on when
 * the item holds no entered location of its own, updates the item and refreshes it directly.
 * Otherwise a dialog that cannot be dismissed lets its button listeners decide. Retro options are
 * refreshed after every change that passes the early checks.
 */
package app.upsell.support;

import android.text.TextUtils;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.selectsize.SelectSizeActivity;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.menu.alrolio.WDRetroMenuSubView;

import app.photos2.ClearItemOptionListener;
import app.photos2.DeselectItemListener;
import app.photos2.EditMessageDialogColorListener;

/**
 * Turns the location display of the current cart item on or off.
 */
public final class ShowLocationCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final WDRetroMenuSubView menuSubView;

    public ShowLocationCheckListener(WDRetroMenuSubView subView) {
        this.menuSubView = subView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        RetroMenuListener retroListener = menuSubView.retroListener;
        if (retroListener != null) {
            SelectSizeActivity activity = ((SelectSizeActivity.RetroMenuListener) retroListener).selectSizeActivity;

            final Cart.CartItem mCartItem = SelectSizeActivity.findCartItem(activity.currentSelection);
            // Nothing changes when no cart item matches or the photo has no location, so the item
            // keeps its previous setting whatever the switch shows.
            if (mCartItem == null || activity.photoInfo.location == null)
                return;


            if (isChecked) {
                // Without an entered location that differs from the photo's own, show it directly
                if (TextUtils.isEmpty(mCartItem.inputLocation)
                        || mCartItem.inputLocation.equals(mCartItem.getLocationText())) {
                    // An entered text equal to the item's own location text is dropped, so the
                    // item is left with no entered location before showing is turned on.
                    mCartItem.inputLocation = null;
                    mCartItem.setShowLocation(true, true);
                    SelectSizeActivity.refreshCartItem(activity, mCartItem);
                } else {
                    // Ask the user to confirm before showing the location.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(
                            activity);
                    dialog.setTitle(R.string.txt_show_location);
                    dialog.setMessage(R.string.txt_show_location_msg)
                            .setPositiveButton(R.string.TXT_OK, new ClearItemOptionListener(activity, mCartItem))
                            .setNegativeButton(R.string.TXT_CANCEL, new DeselectItemListener(activity, mCartItem));
                    AlertDialog alertDialog = dialog.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.setOnShowListener(new EditMessageDialogColorListener(activity, alertDialog, 0));
                    alertDialog.show();
                }
            } else {
                // Turning the location off needs no confirmation.
                mCartItem.setShowLocation(false, true);
                SelectSizeActivity.refreshCartItem(activity, mCartItem);
            }
            // This runs even while the dialog is still open, since show() returns without waiting
            // for a button.
            SelectSizeActivity.refreshRetroOptions(activity);
        }
    }
}
