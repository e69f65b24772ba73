/*
 * Shared date formatters for EXIF-style, ISO extended, ISO basic and space-separated timestamps.
 * All are pinned to UTC, so parsing and formatting ignore the device time zone.
 */
package app.date

import java.text.SimpleDateFormat
import java.util.TimeZone

object DateFormats {
    @JvmField
    val exifDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    @JvmField
    val isoDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * The ISO basic form, without dashes or colons.
     */
    @JvmField
    val undashedFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMdd'T'HHmmss").apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * Same as isoDateFormat, but with a space in place of the literal T.
     */
    @JvmField
    val dateTimeFormat: SimpleDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss").apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
}
