/*
 * Runs when the warning dialog is shown and tints its positive and negative buttons with the
 * dialog's primary color. It reads the AlertDialog from warningDialog.dialog, not from the
 * interface it is given, so that field must be set before show.
 */
package com.jallator.shippingaddress.view.addressview;

import android.content.DialogInterface;
import android.widget.Button;

public final class DialogButtonColorListener implements DialogInterface.OnShowListener {

    public final AddressWarningDialog warningDialog;

    public DialogButtonColorListener(AddressWarningDialog warningDialog) {
        this.warningDialog = warningDialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // AlertDialog buttons can only be fetched once the dialog is shown, which is why this runs
        // in onShow.
        Button positiveButton = warningDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        positiveButton.setTextColor(warningDialog.primaryColor);
        Button negativeButton = warningDialog.dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        negativeButton.setTextColor(warningDialog.primaryColor);
    }
}
