/*
 * Dialog button handler that marks one holiday group on the my-calendar screen as selected and
 * then redraws the holiday list.
 */
package app.calendar3;

import android.content.DialogInterface;

import app.calendar2.HolidayCalendar;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;

public final class GroupMarkListener implements DialogInterface.OnClickListener {
    public final CALMyCalendarActivity activity;
    public final int groupPosition;

    public GroupMarkListener(CALMyCalendarActivity cALMyCalendarActivity, int i) {
        activity = cALMyCalendarActivity;
        groupPosition = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        CALMyCalendarActivity cALMyCalendarActivity = activity;
        int i2 = groupPosition;
        ((HolidayCalendar.HolidayGroup) cALMyCalendarActivity.adapter.getGroup(i2)).selected = true;
        CALMyCalendarActivity.HolidayAdapter holidayAdapter = cALMyCalendarActivity.adapter;
        // notifyDataSetChanged rebinds the rows so that the changed selected flag shows in the
        // list.
        holidayAdapter.notifyDataSetChanged();
    }
}
