/*
 * Builds one shared OkHttpClient on first access, retrying on connection failures.
 */
package app.events

import okhttp3.OkHttpClient

object HttpClientHolder {
    val client: OkHttpClient

    init {
        val builder = OkHttpClient.Builder()
        builder.retryOnConnectionFailure(true)
        client = builder.build()
    }
}
