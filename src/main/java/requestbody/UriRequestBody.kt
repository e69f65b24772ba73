/*
 * Streams a content URI's bytes as an OkHttp request body, reading through the application's
 * content resolver; length and media type are reported exactly as passed in, not measured.
 */
package requestbody

import android.net.Uri
import app.core3.AppState
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

class UriRequestBody(val uri: Uri, val length:Long, val mediaType: MediaType?) : RequestBody() {

    private val contentResolver = AppState.getApplication().contentResolver

    override fun contentLength(): Long {
        return length
    }

    override fun contentType(): MediaType? {
        return mediaType
    }

    override fun writeTo(sink: BufferedSink) {
        contentResolver.openInputStream(uri)?.source()?.use { sink.writeAll(it) }
    }
}
