/*
 * Button listener for dialogs that only closes the dialog it was clicked in and does nothing else.
 */
package com.zalrolix.screens.garlevel.upsell.page;

import android.content.DialogInterface;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
