/*
 * Loads one page of the user's Graph API albums and pairs it with the request for the next page. A
 * request supplied by the caller is run as it is. Otherwise a me/albums request is built with the
 * current access token, the page limit and the album fields. After parsing, an OAuth error or an
 * empty page is reported through AuthErrorHub, and any exception yields an empty body that carries
 * it.
 */
package app.facebook

import android.os.Bundle
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.gallery6.GallerySourceType
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.gson.reflect.TypeToken
import com.zalrolix.gallerylib.facebook.bean.Album
import com.zalrolix.gallerylib.facebook.bean.SearchResponseBody
import org.json.JSONArray
import social.facebook.FacebookConfig

internal class AlbumsLoader(
    private val limit: Int,
    private val request: GraphRequest?,
    private val repository: FacebookRepository
) {

    suspend fun load(): SearchResponseBody<Album> {
        return try {
            val bundle = Bundle().apply {
                putString("limit", limit.toString())
                putString("fields", FacebookConfig.albumFields)
            }
            // A supplied request keeps its own parameters; the bundle is only attached to requests
            // built here.
            val request = this.request ?: GraphRequest(AccessToken.getCurrentAccessToken(), "me/albums").apply {
                parameters = bundle
            }

            val response = request.executeAndWait()
            val albumsNextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT)
            // The next-page request gets the same limit and fields, so each later page is shaped
            // like the first.
            albumsNextRequest?.parameters = bundle

            // A response without a JSON body parses as an empty page; a body without a data key
            // throws and ends up as the error body below.
            val data = response.jsonObject?.getJSONArray("data") ?: JSONArray()

            val albums = repository.gson.fromJson<List<Album>>(data.toString(), object : TypeToken<List<Album>>() {}.type)
            if (response.error?.errorType == FacebookConfig.oauthErrorType) {
                AuthErrorHub.notifyAuthError(GallerySourceType.GALLERY_SOURCE_FACEBOOK,
                    AuthErrorCode.FACEBOOK_AUTH_ERROR, message = response.error?.errorMessage)

            } else if (albums.isNullOrEmpty()){
                // An empty page is reported as a permission problem only when the current token
                // lacks the configured read permissions.
                val access = repository.userPermissionCheck()
                if (!access) {
                    AuthErrorHub.notifyAuthError(GallerySourceType.GALLERY_SOURCE_FACEBOOK,
                        AuthErrorCode.FACEBOOK_INSUFFICIENT_PERMISSIONS, message = "User photos permissin declined")
                }
            }
            // Albums with a count of 0 are dropped after the checks above, so a page can come back
            // empty even when albums were parsed.
            SearchResponseBody(albums.filter { it.count != 0 }.toMutableList(), albumsNextRequest, null)
        } catch (e: Exception) {
            SearchResponseBody(mutableListOf(), null, e)
        }
    }
}
