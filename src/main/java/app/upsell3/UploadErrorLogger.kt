/*
 * Error callback that logs a throwable at error level, tagged with the image guid and message.
 */
package app.upsell3

import android.util.Log

class UploadErrorLogger(
    private val imgGuid: String,
    private val msg: String,
) : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        Log.e("upload preview photo failed ", "$imgGuid --> $msg", t)
    }
}
