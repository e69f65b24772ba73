/*
 * Runs when the start date dialog closes. It reads the date chosen in the picker, and when no
 * start date is set or the chosen date differs from the current one, it shows that month's title
 * and requests holidays.
 */
package app.calendar3;

import android.content.DialogInterface;

import com.zalrolix.calendar.mode.CALStartDate;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;
import com.zalrolix.calendar.workflow.pages.calendarsize.MonthSizeStartDatePicker;

import java.util.Calendar;

public final class StartDateDismissListener implements DialogInterface.OnDismissListener {
    public final CALMyCalendarActivity activity;
    public final MonthSizeStartDatePicker datePicker;

    public StartDateDismissListener(CALMyCalendarActivity cALMyCalendarActivity,
            MonthSizeStartDatePicker monthSizeStartDatePicker) {
        activity = cALMyCalendarActivity;
        datePicker = monthSizeStartDatePicker;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {

        CALMyCalendarActivity activity = this.activity;
        MonthSizeStartDatePicker datePicker = this.datePicker;

        Calendar cal = datePicker.getSelectedStartDate();
        CALStartDate obj = CALStartDate.fromCalendar(cal);
        CALStartDate cALStartDate = activity.startDate;
        // An equal date skips both calls, so closing the dialog without changing the month
        // triggers no holiday request. Equality is decided by CALStartDate.equals.
        if (cALStartDate == null || !cALStartDate.equals(obj)) {

            activity.showMonthTitle(cal);
            activity.requestHolidays();
        }
    }
}
