/*
 * OK-button listener for the low-resolution dialog opened from a page label; the click itself does
 * nothing.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.DialogInterface;

public final class ItemTextLowResOkListener implements android.content.DialogInterface.OnClickListener {
    public ItemTextLowResOkListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
