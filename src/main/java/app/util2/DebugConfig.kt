/*
 * Holds a debug JSON config built through a chain of lazy delegates. debugJson reads remoteJson,
 * which is fetched over HTTP only when the fetcher's enabled flag is true, and debugJson falls
 * back to an empty object otherwise.
 */
package app.util2

import app.security.prefs.JsonFileReader
import java.util.concurrent.TimeUnit
import org.json.JSONObject

object DebugConfig {
    private  val remoteJson: JSONObject? by lazy(DebugJsonFetcher)
    private  val debugJson: JSONObject by lazy(RemoteJsonProvider)

    init {
        lazy(DebugFetcherFactory)
    }

    object RemoteJsonProvider : () -> JSONObject {
        override fun invoke(): JSONObject {
            return remoteJson ?: JSONObject()
        }
    }

    object DebugJsonFetcher : () -> JSONObject? {
        override fun invoke(): JSONObject? {
            var result: JSONObject? = null
            // Loading the debug config from the emulator host is switched off
            val enabled = false
            // Any failure, including the 1000 ms timeout, is swallowed and leaves result null.
            try {
                if (enabled) {
                    result = JsonFileReader.getJsonObservableFromHttp("http://10.0.2.2:8000/FPDebug.json")
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .timeout(1000, TimeUnit.MILLISECONDS)
                        .blockingFirst() as JSONObject
                }
            } catch (e: Exception) {
            }
            return result
        }
    }

    object DebugFetcherFactory : () -> Any {
        override fun invoke(): Any {
            val fetcher = debugJson.optString("fetcher")
            // Only the exact string cacheFile selects CacheDirectoryChecker; any other value, or a
            // missing key, selects ImageViewHolderFactory.
            return if (fetcher == "cacheFile") CacheDirectoryChecker() else ImageViewHolderFactory()
        }
    }
}
