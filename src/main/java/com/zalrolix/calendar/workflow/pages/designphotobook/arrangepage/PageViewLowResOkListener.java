/*
 * OK-button listener for the low-resolution dialog opened from the warning badge; the click itself
 * does nothing.
 */
package com.zalrolix.calendar.workflow.pages.designphotobook.arrangepage;

import android.content.DialogInterface;

public final class PageViewLowResOkListener implements android.content.DialogInterface.OnClickListener {
    public PageViewLowResOkListener() {
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
