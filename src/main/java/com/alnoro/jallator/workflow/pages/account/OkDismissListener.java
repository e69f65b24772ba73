/*
 * Dialog button handler with an empty body; AlertDialog's own button handling closes the dialog.
 */
package com.alnoro.jallator.workflow.pages.account;

import android.content.DialogInterface;

public final class OkDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
