/*
 * Dialog button listener with no action, so pressing the button only dismisses the dialog.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.DialogInterface;

public final class CancelDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
