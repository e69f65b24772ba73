/*
 * Loads one page of albums and skips forward past pages that are empty but still carry a next-page
 * token. Failures are never thrown. A missing token or an exception becomes the third argument of
 * the body, with the first two null.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoApiService
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumsResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun albumsCoroutine(googleRepository: GoogleRepository, pageSize: Int, pageToken: String?): AlbumsResponseBody<String?> {
    val accessToken = googleRepository.getAccessToken() ?: run {
        return AlbumsResponseBody(null, null, RuntimeException("google token error"))
    }
    // 递归获取分页：本页为空但还有下一页时继续拉取
    return try {
        val response = googleRepository.photoRetrofit.create(GooglePhotoApiService::class.java).albums(mutableMapOf(
            "X-Goog-AuthUser" to "0",
            "Authorization" to "Bearer $accessToken"
        ), pageSize,  pageToken)
        response.let {
            // Example: a page with no albums and next token "B" leads to a call with "B", and that
            // call's result is returned. Each empty page adds one level of recursion.
            if (response.albums.isNullOrEmpty() && !response.nextPageToken.isNullOrEmpty()) {
                withContext(Dispatchers.IO) {
                    albumsCoroutine(googleRepository, pageSize = pageSize, pageToken = response.nextPageToken)
                }
            } else {
                response
            }
        }
    } catch (t: Exception) {
        // Exceptions from the recursive calls also end up here, because they run inside this try.
        AlbumsResponseBody(null, null, t)
    }
}
