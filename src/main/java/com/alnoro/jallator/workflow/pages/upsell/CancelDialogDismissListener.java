/*
 * Dismisses the dialog on click and changes nothing else; it serves as the upsell cancel dialog's
 * negative button.
 */
package com.alnoro.jallator.workflow.pages.upsell;

import android.content.DialogInterface;

public final class CancelDialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
