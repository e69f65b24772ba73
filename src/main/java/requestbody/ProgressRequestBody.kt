/*
 * Wraps an OkHttp request body so the bytes written during upload are counted and reported to a
 * listener as a whole-number percentage. The interceptor looks for a ProgressListener attached as
 * a request tag and, when the request has a body, swaps in the wrapping body. writeTo then routes
 * the delegate's output through a buffered counting ForwardingSink and flushes it, so every byte
 * reaches the real sink.
 */
package requestbody

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Sink
import okio.buffer

class ProgressRequestBody(val delegate: RequestBody, private val listener: ProgressListener?) : RequestBody() {

    override fun contentLength(): Long = delegate.contentLength()

    override fun contentType(): MediaType? = delegate.contentType()

    override fun writeTo(sink: BufferedSink) {
        val progressSink = ProgressSink(sink).buffer()
        delegate.writeTo(progressSink)
        // Flushing pushes the last buffered bytes through ProgressSink, so the final percentages
        // are reported before writeTo returns.
        progressSink.flush()
    }

    interface ProgressListener {
        fun onProgress(progress: Int); // (0-100)
    }

    private inner class ProgressSink(delegate: Sink) : ForwardingSink(delegate) {
        private val totalLength = contentLength()
        private var bytesWritten = 0L
        private var lastPercent = 0

        override fun write(source: Buffer, byteCount: Long) {
            super.write(source, byteCount)
            bytesWritten += byteCount

            // For example, 250 of 1000 bytes gives 25; the listener fires only when the percent
            // has risen by at least one since the last report.
            val percent = (bytesWritten * 100 / totalLength).toInt()
            if (listener != null && percent - lastPercent >= 1) {
                listener.onProgress(percent)
                lastPercent = percent
            }
        }
    }

    class ProgressInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // 通过tag传递监听器
            val listener = original.tag(ProgressListener::class.java)
            if (listener != null && original.body != null) {
                val newBody = ProgressRequestBody(
                    original.body!!,
                    listener
                )
                // The rebuilt request keeps the original HTTP method.
                val newRequest = original.newBuilder()
                    .method(original.method, newBody)
                    .build()
                return chain.proceed(newRequest)
            }
            return chain.proceed(original)
        }
    }
}
