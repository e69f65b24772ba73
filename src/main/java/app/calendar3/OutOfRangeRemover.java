/*
 * Consumer for holiday dates that removes any date earlier than the start calendar or later than
 * the end calendar from the activity's custom events. Both bounds are inclusive, so a date exactly
 * equal to either bound is kept.
 */
package app.calendar3;

import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;

import app.calendar2.HolidayCalendar;

import java.util.Calendar;
import java.util.Date;
import java.util.function.Consumer;

public final class OutOfRangeRemover implements Consumer {
    public final CALMyCalendarActivity activity;
    public final Calendar endCalendar;
    public final Calendar startCalendar;

    public OutOfRangeRemover(CALMyCalendarActivity cALMyCalendarActivity, Calendar calendar, Calendar calendar2) {
        activity = cALMyCalendarActivity;
        startCalendar = calendar;
        endCalendar = calendar2;
    }

    @Override
    public final void accept(Object obj) {
        CALMyCalendarActivity cALMyCalendarActivity = activity;
        Calendar calendar = startCalendar;
        Calendar calendar2 = endCalendar;
        HolidayCalendar.HolidayDate holidayDate = (HolidayCalendar.HolidayDate) obj;

        try {
            Date parse = HolidayCalendar.HolidayDate.isoFormat.parse(holidayDate.date);
            if (parse == null) {
                return;
            }
            // Comparison uses full instants, so a date parsed to midnight is removed when the
            // start calendar holds a later time on that same day.
            if (parse.compareTo(calendar.getTime()) < 0 || parse.compareTo(calendar2.getTime()) > 0) {
                cALMyCalendarActivity.holidays.getCustomEvents().remove(holidayDate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
