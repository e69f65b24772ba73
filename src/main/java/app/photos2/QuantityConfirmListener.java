/*
 * Dialog button handler that turns the picker's quantity into a cart addition. It scales wallet
 * sizes by four and logs an analytics event. It then either asks the user to confirm a large
 * quantity or reports the size, quantity and finish to the hosting activity.
 */
package app.photos2;

import android.content.DialogInterface;

import app.analytics4.AmplitudeEvents;
import app.common.AppLog;
import app.analytics.tracking.SizeTypesHelper;

import com.alnoro.jallator.workflow.pages.selectsize.QuantityPickerDialog;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class QuantityConfirmListener implements DialogInterface.OnClickListener {

    public final QuantityPickerDialog dialog;

    public QuantityConfirmListener(QuantityPickerDialog quantityPickerDialog) {
        this.dialog = quantityPickerDialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            QuantityPickerDialog quantityPickerDialog = this.dialog;
            int quantity = quantityPickerDialog.getQuantity();
            // The threshold scales with the wallet factor: 10 prints, or 40 wallet prints, which
            // is still 10 picker steps.
            int threshold = 10;
            // Wallet sizes come in sets of four
            if (UpsellSizeCatalog.isWalletType(this.dialog.sizeCode)) {
                quantity *= 4;
                threshold = 40;
            }
            // The event is logged before the threshold check, so it fires even when the
            // confirmation dialog is shown.
            AmplitudeEvents.printCustomizationQuantityAddClicked(this.dialog.sizeCode, quantity);
            boolean alertShown = this.dialog.getArguments().getBoolean("isAlertShown", false);
            // The hosting activity must implement QuantityAddedListener. Otherwise the cast
            // throws, and the exception is logged in the catch below.
            QuantityAddedListener quantityAddedListener = (QuantityAddedListener) this.dialog.getActivity();
            // For a wallet size picked at 10, quantity becomes 40 and meets the threshold, so
            // showMultipleCopiesDialog runs unless the isAlertShown argument is true. Returning
            // here also skips the dismiss at the end.
            if (quantity >= threshold && !alertShown) {
                QuantityPickerDialog.showMultipleCopiesDialog(this.dialog, quantity, quantityAddedListener);
                return;
            }
            String finishForSize = SizeTypesHelper.sharedController().getFinishForSize(this.dialog.sizeCode);
            if (quantityAddedListener != null) {
                String str = this.dialog.sizeCode;
                int customArgument = this.dialog.getArguments().getInt("custom_argument", 0);
                int useQuantityRecord = this.dialog.useQuantityRecord;
                quantityAddedListener.onQuantityAdded(str, quantity, finishForSize);
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
        dialogInterface.dismiss();
    }
}
