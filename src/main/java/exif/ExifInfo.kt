/*
 * Holds the image dimensions and orientation, plus optional GPS and date fields.
 */
package exif

data class ExifInfo(val width: Int, val height: Int, val orientation: Int) {
    var gpsLocation: DoubleArray? = null
    var dateTime: String? = null
    var timeStamp: Long? = null
}
