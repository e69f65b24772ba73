/*
 * Rewrites an ISO year-month-day string for display: month first under a US locale, day first
 * otherwise. Any text that fails to parse comes back unchanged.
 */
package app.gallery.util

import app.core3.LocaleHelper
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateFormatter {
    val isoDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    val usDateFormat = SimpleDateFormat("MMM d, yyyy", Locale.getDefault())
    val ukDateFormat = SimpleDateFormat("d MMM yyyy", Locale.getDefault())

    fun formatDate(oldTime: String): String {
        return try {
            val newTime = isoDateFormat.parse(oldTime)
            // takeIf drops the US result when LocaleHelper.isUS() is false, so the elvis falls
            // through to the day-first format.
            usDateFormat.format(newTime as Date).takeIf { LocaleHelper.isUS() }
                ?: run { ukDateFormat.format(newTime as Date) }
        } catch (e: Exception) {
            oldTime
        }
    }
}
