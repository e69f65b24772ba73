package app.badge

import androidx.lifecycle.d0_2
import app.calendar.CalendarTheme

object SharedItems {
    /**
     * Starts as an empty CalendarTheme list, never null.
     */
    var items: d0_2<List<CalendarTheme>> = d0_2(emptyList())
}
