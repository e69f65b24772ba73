/*
 * Dialog button handler for the calendar size loading screen that closes the dialog and then
 * finishes the activity.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeLoadingActivity;

public final class CalendarSizeLoadingCancelListener implements DialogInterface.OnClickListener {
    public final CALCalendarSizeLoadingActivity activity;

    public CalendarSizeLoadingCancelListener(CALCalendarSizeLoadingActivity cALCalendarSizeLoadingActivity) {
        activity = cALCalendarSizeLoadingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // The dialog is dismissed before finish() is called, so it is closed before the activity
        // ends.
        dialogInterface.dismiss();
        activity.finish();
    }
}
