/*
 * Dialog button handler for the calendar size loading screen that asks its view model to refresh
 * the calendar state with the flag set to true, without finishing the activity.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALCalendarSizeLoadingActivity;

public final class CalendarSizeLoadingConfirmListener implements DialogInterface.OnClickListener {
    public final CALCalendarSizeLoadingActivity activity;

    public CalendarSizeLoadingConfirmListener(CALCalendarSizeLoadingActivity cALCalendarSizeLoadingActivity) {
        activity = cALCalendarSizeLoadingActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // This is the call CalendarSizeConfirmListener makes on the size screen, here with the
        // loading activity as the argument.
        activity.viewModel.refreshCalendarState(activity, true);
    }
}
