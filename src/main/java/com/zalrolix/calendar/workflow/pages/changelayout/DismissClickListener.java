/*
 * A dialog button handler that only closes the dialog, whichever button was pressed.
 */
package com.zalrolix.calendar.workflow.pages.changelayout;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
