/*
 * Parses the date strings into epoch milliseconds using two UTC formatters, so the parsed
 * wall-clock time is then shifted by the offset.
 */
package exif

import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.regex.Pattern

/**
 * Converts an EXIF DateTime string, with optional SubSecTime and OffsetTime (e.g. "+09:00"),
 * into epoch milliseconds.
 */
internal object ExifDateParser {
    /**
     * Strings with no digit from 1 to 9, such as all-zero placeholder dates, are rejected and give
     * null.
     */
    private val nonZeroDigitPattern = Pattern.compile(".*[1-9].*")
    private val exifDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
    private val isoDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    fun parseDateTime(dateTime: String?, subSecTime: String?, offsetTime: String?): Long? = dateTime?.let { dt ->
        if (nonZeroDigitPattern.matcher(dt).matches()) {
            val pos = ParsePosition(0)
            try {
                // try EXIF date format first
                var datetime = exifDateFormat.parse(dt, pos) ?: isoDateFormat.parse(dt, pos) ?: return null
                var msec = datetime.time
                // Reads "±HH:MM". A "+" offset is subtracted and a "-" offset is added, which
                // turns local time into UTC. For example "+09:00" gives hr=9 and min=0, so
                // 32,400,000 ms are subtracted.
                offsetTime?.let { opt ->
                    val str = opt.substring(0, 1)
                    val hr = opt.substring(1, 3).toInt()
                    val min = opt.substring(4, 6).toInt()
                    if ("+" == str || "-" == str) {
                        val endchar = opt.substring(3, 4)
                        // The shift is applied only when the third character is a colon and the
                        // hour is 14 or less; any other offset leaves the time unchanged.
                        if (":" == endchar && hr <= 14) {
                            msec += (((hr * 60) + min) * 60 * 1000 * if ("-" == str) 1 else -1).toLong()
                        }
                    }
                }
                subSecTime?.let {
                    try {
                        var subSec = it.toLong()
                        // Divides by ten until the value is at most 1000, so "123456" becomes 123
                        // ms. A non-numeric value adds nothing.
                        while (subSec > 1000) subSec /= 10
                        msec += subSec
                    } catch (e: NumberFormatException) {
                    }
                }
                return msec
            } catch (e: IllegalArgumentException) {
            }
        }
        return null
    }
}
