package app.calendar3

import app.autofit.TextFitter

/**
 * Checks whether two strings joined together fit the shared TextFitter. The result is true only if
 * the fitted text keeps every character. A missing fitter or fit result gives false.
 */
object HolidayStrUtil {

    @JvmField
    var holidayBuffer: TextFitter? = null

    @JvmStatic
    fun checkHolidayFits(otherHolidayStr:String, addHolidayStr: String): Boolean {
        val str = StringBuilder(otherHolidayStr).append(addHolidayStr).toString()
        holidayBuffer?.text = str
        val calculateFit = holidayBuffer?.computeFit()

        val fitText = calculateFit?.text
        val isFits = (fitText != null)
        return if (isFits) {
            fitText!!.length >= otherHolidayStr.length + addHolidayStr.length
        } else false
    }
}
