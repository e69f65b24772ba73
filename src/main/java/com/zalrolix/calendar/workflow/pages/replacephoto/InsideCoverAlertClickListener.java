/*
 * Handles the inside-cover alert's OK button with no action, so the dialog simply closes.
 */
package com.zalrolix.calendar.workflow.pages.replacephoto;

import android.content.DialogInterface;

public final class InsideCoverAlertClickListener implements DialogInterface.OnClickListener{
    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
