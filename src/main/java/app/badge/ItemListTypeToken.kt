/*
 * Gives Gson the generic List<CalendarTheme> type, which erasure would otherwise lose.
 */
package app.badge

import app.calendar.CalendarTheme
import com.google.gson.reflect.TypeToken

class ItemListTypeToken : TypeToken<List<CalendarTheme>>()
