/*
 * Negative-button listener for ArrangePageAdapter's merge confirmation dialog; it only dismisses
 * the dialog.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.DialogInterface;

public final class CancelDismissListener implements android.content.DialogInterface.OnClickListener {
    public CancelDismissListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.dismiss();
    }
}
