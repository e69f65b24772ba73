/*
 * Reads the size and orientation of a photo from its EXIF data, and for one product also its GPS
 * position and date. Any failure or timeout returns null.
 */
package exif

import android.net.Uri
import com.zalrolix.fplib.workflow.selectphoto.common.Photo
import app.core3.AppState
import kotlinx.coroutines.withTimeoutOrNull
import app.product.ProductType

object PhotoExifHelper {

    suspend fun readImageExif(photo: Photo): ExifInfo? {
        return try {
            val uri = Uri.parse(photo.uri)
            val timeStamp = photo.timestamp
            // Reading the stream is abandoned after 1000 ms, and a slow or failed load returns
            // null.
            val exif = withTimeoutOrNull(1000) { ExifStreamLoader(uri).load() } ?: return null

            val width = exif.getInt(0, "ImageWidth")
            val height = exif.getInt(0, "ImageLength")
            // A non-positive EXIF dimension falls back to the size recorded on the photo.
            val w = if (width > 0) width else photo.width
            val h = if (height > 0) height else photo.height
            val orientation = exif.getInt(1, "Orientation")
            // Orientations 6 and 8 are the EXIF 90° rotations, so width and height are swapped to
            // match the displayed image.
            val exifInfo = if (orientation == 6 || orientation == 8) {
                ExifInfo(h, w, orientation)
            } else {
                ExifInfo(w, h, orientation)
            }
            // GPS and date are read only for JallaTor.
            if (AppState.appName == ProductType.JallaTor) {
                exifInfo.gpsLocation = exif.latLong
                exifInfo.dateTime = exif.getString("DateTime")
                // A date is parsed from EXIF only when the photo has no positive timestamp, and it
                // is stored only if parsing succeeds.
                if (timeStamp <= 0) {
                    ExifDateParser.parseDateTime(exif.getString("DateTime"), exif.getString("SubSecTime"), exif.getString("OffsetTime"))?.also {
                        exifInfo.timeStamp = it
                    }
                }
            }
            exifInfo
        } catch (e: Exception) {
            return null
        }
    }

}
