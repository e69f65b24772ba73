/*
 * Click handler that cancels the dialog it belongs to, used for a negative button.
 */
package com.alnoro.jallator.workflow.pages.payment;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
