/*
 * Fetches one page of shared albums with a bearer token from the repository. A missing token or
 * any exception is returned in a SharedAlbumsResponseBody with null data and the error, never
 * thrown. A page with no albums but a next token is replaced by the request for that token.
 * Callers therefore get the first non-empty page, the last page, or an error.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.bean.SharedAlbumsResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedAlbumsCoroutine(private val repository: GoogleRepository,private val pageSize:Int,private val pageToken:String?) {
    suspend operator fun invoke() : SharedAlbumsResponseBody {
        var token = repository.getAccessToken()
        if (token == null) {
            return SharedAlbumsResponseBody(null, null, RuntimeException("google token error"))
        }
        try {
            val headers = mutableMapOf<String, String>()
            headers["X-Goog-AuthUser"] = "0"
            headers["Authorization"] = "Bearer $token"
            val apiService = repository.photoRetrofit.create(GooglePhotoApiService::class.java)
            // The !! turns a null response body into an exception, which the catch returns as the
            // error.
            val ret = apiService.sharedAlbums(
                headers,
                pageSize,
                pageToken
            )!!

            // an empty page continues with the next page
            if (ret.sharedAlbums.isNullOrEmpty() && !ret.nextPageToken.isNullOrEmpty()) {
                // Each hop is a separate API call run on Dispatchers.IO. Any of them failing
                // returns that error.
                return withContext(Dispatchers.IO) {
                    return@withContext SharedAlbumsCoroutine(repository,pageSize, ret.nextPageToken).invoke()
                }
            }

            return ret
        } catch (e: Exception) {
            return SharedAlbumsResponseBody(null, null, e)
        }
    }
}
