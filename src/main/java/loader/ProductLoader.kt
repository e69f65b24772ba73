/*
 * One shared loader turns an address, optional headers and an optional form body into an OkHttp
 * request. It sends the request asynchronously on the client for ApiClient.ServerType.URL, then
 * hands either the body text or a failure message to a LoadCallback on the main looper.
 */
package loader

import android.os.Handler
import android.os.Looper
import apiclient.ApiClient
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException

/**
 * Fetches product data by address through the app's HTTP client and answers on the main thread.
 */
class ProductLoader private constructor() {

    /**
     * Both methods are posted through mainHandler, so they run on the main thread.
     */
    interface LoadCallback {
        fun onLoaded(body: String)
        fun onFailed(message: String?)
    }

    val mainHandler = Handler(Looper.getMainLooper())

    /**
     * GET, or POST of a form-encoded body when one is given; headers may be null.
     */
    fun load(url: String, headers: Map<String, String>?, body: String?, callback: LoadCallback) {
        val builder = Request.Builder().url(url)
        headers?.forEach { (name, value) -> builder.addHeader(name, value) }
        if (body != null) {
            // Calling post switches the builder from its default GET to POST.
            builder.post(body.toRequestBody("application/x-www-form-urlencoded".toMediaType()))
        }
        ApiClient.getOkHttpClient(ApiClient.ServerType.URL).newCall(builder.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                mainHandler.post { callback.onFailed(e.message) }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response even if reading fails; the body is read off the main
                // thread, and a non-2xx status or a missing body gives null.
                val text = response.use { if (it.isSuccessful) it.body?.string() else null }
                mainHandler.post {
                    // Null text becomes a failure that names the status code: a 404 response calls
                    // onFailed with "HTTP 404".
                    if (text != null) callback.onLoaded(text)
                    else callback.onFailed("HTTP ${response.code}")
                }
            }
        })
    }

    companion object {
        /**
         * lazy builds the loader on the first getInstance call and is synchronized by default, so
         * every caller shares one instance and one handler.
         */
        private val loader by lazy { ProductLoader() }

        @JvmStatic
        fun getInstance(): ProductLoader = loader
    }
}
