/*
 * Dialog button handler that closes its own dialog whenever any of its buttons is clicked.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
