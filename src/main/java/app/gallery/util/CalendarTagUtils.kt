/*
 * Reads calendar fields from loosely typed tags: a tag is taken as a ContentCategory or as an
 * epoch-millisecond Long, and any other type yields null instead of throwing.
 */
package app.gallery.util

import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import java.util.Calendar

object CalendarTagUtils {
    fun getContentCategory(tag: Any?): ContentCategory? {
        val category = tag as? ContentCategory ?: return null
        return category
    }

    fun getMonthFromTag(tagValue: Any?): Int? {
        val tag = tagValue as? Long
        if (tag != null) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = tag
            // Calendar.MONTH is zero-based, so January gives 0 and December 11; the default time
            // zone decides the month of a timestamp near midnight.
            return cal[Calendar.MONTH]
        }
        return null
    }

    fun getMonthFromTimestamp(timestamp: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        return cal[Calendar.MONTH]
    }

    fun getYearFromTag(tagValue: Any?): Int? {
        val tag = tagValue as? Long
        if (tag != null) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = tag
            return cal[Calendar.YEAR]
        }
        return null
    }

    fun getYearFromTimestamp(timestamp: Long): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = timestamp
        return cal[Calendar.YEAR]
    }
}
