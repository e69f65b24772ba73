/*
 * Dialog button handler on the calendar size screen that closes the dialog and asks the activity's
 * view model to refresh the calendar state with the flag set to false.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;

public final class CalendarSizeCancelListener implements DialogInterface.OnClickListener {
    public final CALCalendarSizeActivity activity;

    public CalendarSizeCancelListener(CALCalendarSizeActivity cALCalendarSizeActivity) {
        activity = cALCalendarSizeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // CalendarSizeConfirmListener makes this same call with true. The dialog is dismissed
        // before the refresh runs.
        activity.viewModel.refreshCalendarState(activity, false);
    }
}
