/*
 * Opens the image at a content URI and reads its EXIF data.
 */
package exif

import android.net.Uri
import app.context.AppController

class ExifStreamLoader(val uri: Uri) {

    fun load(): Exif? {
        return try {
            // Any failure, including a missing context or stream, returns null.
            val stream = AppController.instance.appContext?.contentResolver?.openInputStream(uri)!!
            Exif(stream)
        } catch (e: Throwable) {
            null
        }
    }

}
