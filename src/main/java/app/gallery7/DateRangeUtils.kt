package app.gallery7

import java.text.DateFormatSymbols
import java.util.Calendar

/**
 * Year and month tags of the gallery: epoch milliseconds in the default time zone, months zero-based
 * (January is 0), as CalendarTagUtils reads them back.
 */
object DateRangeUtils {

    /** The first millisecond of the year, or of the month when one is given. */
    fun yearToMillSeconds(year: Int, month: Int = Calendar.JANUARY): Long {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(year, month, 1)
        return cal.timeInMillis
    }

    /** The first millisecond of the month that holds the given time. */
    fun milliSecondOfMonth(timeMillis: Long): Long {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timeMillis
        return yearToMillSeconds(cal[Calendar.YEAR], cal[Calendar.MONTH])
    }

    /** The month's name in the default locale. */
    fun monthToString(month: Int): String {
        return DateFormatSymbols.getInstance().months[month]
    }

    /** From the year's first millisecond (inclusive) to the next year's (exclusive). */
    fun yearToMilliSecondsRange(year: Int): Pair<Long, Long> {
        return Pair(yearToMillSeconds(year), yearToMillSeconds(year + 1))
    }

    /** From the month's first millisecond (inclusive) to the next month's (exclusive). */
    fun monthToMilliSecondsRange(year: Int, month: Int): Pair<Long, Long> {
        val cal = Calendar.getInstance()
        cal.clear()
        cal.set(year, month, 1)
        val begin = cal.timeInMillis
        cal.add(Calendar.MONTH, 1)
        return Pair(begin, cal.timeInMillis)
    }
}
