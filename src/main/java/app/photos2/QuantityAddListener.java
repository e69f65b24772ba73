/*
 * Dialog button handler that reads the chosen quantity from QuantityPickerDialog and scales it for
 * wallet sizes. It then looks up the size's finish and reports the size, quantity and finish to a
 * QuantityAddedListener. Unlike QuantityConfirmListener, it makes no large-quantity check.
 */
package app.photos2;

import android.content.DialogInterface;

import app.common.AppLog;
import app.analytics.tracking.SizeTypesHelper;

import com.alnoro.jallator.workflow.pages.selectsize.QuantityPickerDialog;
import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

public final class QuantityAddListener implements DialogInterface.OnClickListener {

    public final QuantityPickerDialog dialog;

    public final QuantityAddedListener listener;

    public QuantityAddListener(QuantityPickerDialog quantityPickerDialog, QuantityAddedListener quantityAddedListener) {
        this.dialog = quantityPickerDialog;
        this.listener = quantityAddedListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            QuantityPickerDialog quantityPickerDialog = this.dialog;
            int quantity = quantityPickerDialog.getQuantity();
            // Wallet sizes are counted in fours, so a picker value of 3 is reported as 12.
            if (UpsellSizeCatalog.isWalletType(this.dialog.sizeCode)) {
                quantity *= 4;
            }
            String finishForSize = SizeTypesHelper.sharedController().getFinishForSize(this.dialog.sizeCode);
            QuantityAddedListener quantityAddedListener = this.listener;
            // A null listener is allowed; the quantity and finish are then computed but not
            // reported.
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
