/*
 * Fetches one album by id using a bearer token from the repository; a missing token gives null,
 * and any exception from the call is logged as a warning and also gives null.
 */
package app.googlephoto

import android.util.Log
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.bean.Album

suspend fun albumCoroutine(googleRepository: GoogleRepository, albumId: String): Album? {
    val accessToken = googleRepository.getAccessToken() ?: return null
    return try {
        googleRepository.photoRetrofit.create(GooglePhotoApiService::class.java).album(mutableMapOf(
            "X-Goog-AuthUser" to "0",
            "Authorization" to "Bearer $accessToken"
        ), albumId)
    } catch (t: Exception) {
        Log. w("SelectPhoto", "GoogleRepository:album:error=$t")
        null
    }
}
