/*
 * A plain record of label, optional tag, value and enabled flag, with one shared formatter that
 * writes UTC timestamps ending in +0000.
 */
package app.timestamp

import java.text.SimpleDateFormat
import java.util.TimeZone

class TimestampedRecord(
    val label: String,
    val tag: String?,
    val value: String,
    val enabled: Boolean
) {
    companion object {
        val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
    }
}
