/*
 * Predicate over pairs of a calendar page and a holiday date, and also the click listener type
 * that the holiday adapter holds. test works out the page's month from the activity's current
 * start date and compares it with the holiday's parsed ISO date. The same pair can therefore pass
 * or fail after the start date changes.
 */
package app.calendar3;

import com.zalrolix.calendar.mode.CALPage;
import com.zalrolix.calendar.workflow.pages.calendarsize.CALMyCalendarActivity;

import app.calendar2.HolidayCalendar;
import android.util.Pair;
import java.util.function.Predicate;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class MyCalendarFilter implements CALMyCalendarActivity.OnItemClickListener, Predicate<Object> {
    public final CALMyCalendarActivity activity;

    public MyCalendarFilter(CALMyCalendarActivity cALMyCalendarActivity) {
        activity = cALMyCalendarActivity;
    }

    // Keeps a page/holiday pair when the holiday falls in the page's year and month
    @Override
    public final boolean test(Object obj) {
        CALMyCalendarActivity cALMyCalendarActivity = activity;
        Pair pair = (Pair) obj;
        CALPage page = (CALPage) pair.first;
        HolidayCalendar.HolidayDate holidayDate = (HolidayCalendar.HolidayDate) pair.second;
        // The page calendar depends on activity.startDate, which is read again on every call.
        Calendar pageCalendar = page.getPageCalendar(cALMyCalendarActivity.startDate);
        DateFormat isoFormat = HolidayCalendar.HolidayDate.isoFormat;
        Calendar holidayCalendar = null;
        try {
            Date date = isoFormat.parse(holidayDate.date);
            holidayCalendar = Calendar.getInstance();
            holidayCalendar.setTime(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Year and month must both match and the day is ignored: a March holiday passes for a
        // March page of the same year but fails for a March page of another year.
        return holidayCalendar != null
                && holidayCalendar.get(Calendar.YEAR) == pageCalendar.get(Calendar.YEAR)
                && holidayCalendar.get(Calendar.MONTH) == pageCalendar.get(Calendar.MONTH);
    }
}
