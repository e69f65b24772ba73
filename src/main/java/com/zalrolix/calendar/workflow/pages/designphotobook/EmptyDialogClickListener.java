/*
 * Dialog button listener that takes no action; the press only dismisses the dialog.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook;

import android.content.DialogInterface;

public final class EmptyDialogClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // do nothing
    }
}
