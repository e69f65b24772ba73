/*
 * Fetches several media items by id in one request. The token comes from AccessTokenCoroutine on
 * the repository's tokenDispatcher, and a null token or an exception gives null.
 */
package app.googlephoto

import android.util.Log
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.bean.BatchGetResult
import kotlinx.coroutines.withContext

suspend fun batchGetCoroutine(googleRepository: GoogleRepository, ids: List<String>): BatchGetResult? {
    // The function suspends until the token lookup on that dispatcher finishes.
    val accessToken = withContext(googleRepository.tokenDispatcher) {
        AccessTokenCoroutine(googleRepository, false)()
    } ?: return null
    return try {
        googleRepository.photoRetrofit.create(GooglePhotoApiService::class.java).batchGet(mutableMapOf(
            "X-Goog-AuthUser" to "0",
            "Authorization" to "Bearer $accessToken"
        ), ids)
    } catch (t: Exception) {
        Log. w("SelectPhoto", "GoogleRepository:batchGet:error=$t")
        null
    }
}
