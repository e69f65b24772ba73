/*
 * Fetches one media item by id. It gets a token without forced refresh, then calls the photo API's
 * get with bearer headers. It returns null when no token is available or the request throws.
 * Failures are logged and sent as an analytics event.
 */
package app.googlephoto

import android.util.Log
import app.analytics2.AmplitudeTracker
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import kotlinx.coroutines.withContext
import org.json.JSONObject

class GetMediaItemCoroutine(private val repository: GoogleRepository,private val itemId: String) {
    suspend operator fun invoke(): GooglePhotoBean? {

        var ret: GooglePhotoBean? = null

        // The token lookup runs on the repository's tokenDispatcher, and a null token returns
        // before any request is made.
        var token = withContext(repository.tokenDispatcher) {
            AccessTokenCoroutine(repository,false).invoke()
        } ?: return ret
        try {
            val headers = mutableMapOf<String, String>()
            headers["X-Goog-AuthUser"] = "0"
            headers["Authorization"] = "Bearer $token"
            val apiService = repository.photoRetrofit.create(GooglePhotoApiService::class.java)
            ret = apiService.get(headers, itemId)
        } catch (e: Exception) {
            Log.w("SelectPhoto","GoogleRepository:get:error=${e}")

            // Tracking has its own try so that a failure to build or send the event still ends
            // with the logged null result.
            try {
                val properties = JSONObject(mapOf("ErrorMessage" to e.message))
                AmplitudeTracker.listener?.sendEvent("GetMediaItem.Error", properties)
            }catch (e: Exception){
                // tracking failures are ignored
            }
        }

        return ret
    }


}
