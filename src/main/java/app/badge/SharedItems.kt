/*
 * Shared observable list of CalendarTheme items that starts empty rather than null.
 */
package app.badge

import androidx.lifecycle.MutableLiveData
import app.calendar.CalendarTheme

object SharedItems {
    var items: MutableLiveData<List<CalendarTheme>> = MutableLiveData(emptyList())
}
