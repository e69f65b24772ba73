/*
 * Dialog button handler that asks the calendar size screen's view model to refresh the calendar
 * state with the flag set to true.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeActivity;

public final class CalendarSizeConfirmListener implements DialogInterface.OnClickListener {
    public final CALCalendarSizeActivity activity;

    public CalendarSizeConfirmListener(CALCalendarSizeActivity cALCalendarSizeActivity) {
        activity = cALCalendarSizeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Unlike CalendarSizeCancelListener, this handler does not call dismiss on the dialog
        // itself.
        activity.viewModel.refreshCalendarState(activity, true);
    }
}
