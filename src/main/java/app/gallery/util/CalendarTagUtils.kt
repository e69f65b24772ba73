package app.gallery.util

import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import java.util.Calendar

object CalendarTagUtils {
    /**
     * Returns null for null or any non-ContentCategory value.
     */
    fun Any?.getContentCategory(): ContentCategory? {
        val category = this as? ContentCategory ?: return null
        return category
    }

    /**
     * Tags are epoch milliseconds read in the default time zone. MONTH is zero-based, so January
     * is 0. Non-Long tags, including Int, give null.
     */
    fun Any?.getMonthFromTag(): Int? {
        val tag = this as? Long
        if (tag != null) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = tag
            return cal[Calendar.MONTH]
        }
        return null
    }

    fun Long.getMonthFromTimestamp(): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = this
        return cal[Calendar.MONTH]
    }

    fun Any?.getYearFromTag(): Int? {
        val tag = this as? Long
        if (tag != null) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = tag
            return cal[Calendar.YEAR]
        }
        return null
    }

    fun Long.getYearFromTimestamp(): Int {
        val cal = Calendar.getInstance()
        cal.timeInMillis = this
        return cal[Calendar.YEAR]
    }
}
