/*
 * Loads one page of photos for ownerId from the Graph API and returns them with the request for
 * the following page. A given initialRequest is used instead of building a new ownerId/photos
 * request. Once the page is parsed, an OAuth error or an empty page without the photos permission
 * is reported to AuthErrorHub. Square photos are then dropped while DriveHelper.driveReady is set.
 * Any exception ends in an empty result that carries the exception.
 */
package app.facebook

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.google.gson.reflect.TypeToken
import com.zalrolix.gallerylib.facebook.bean.FacebookBean
import com.zalrolix.gallerylib.facebook.bean.SearchResponseBody
import app.events.AuthErrorCode
import app.events.AuthErrorHub
import social.facebook.FacebookConfig
import app.gallery6.GallerySourceType
import app.gallery7.GalleryLayouts
import app.garlevel.DriveHelper
import org.json.JSONArray

internal class FacebookPhotosFetcher(
    private val limit: Int,
    private val initialRequest: GraphRequest?,
    private val ownerId: String,
    private val repository: FacebookRepository,
) {
    /**
     * Overwritten on each fetch; null when the response has no next page.
     */
    private var nextRequest: GraphRequest? = null
    private var photos: MutableList<FacebookBean>? = null

    suspend fun fetch(): SearchResponseBody<FacebookBean> {
        try {
            val parameters = Bundle().apply {
                putString("limit", limit.toString())
                putString("fields", FacebookConfig.photoFields)
            }

            val request = initialRequest
                ?: GraphRequest(
                    AccessToken.getCurrentAccessToken(),
                    "$ownerId/photos"
                )
            // Replaces any parameters already on the request, so limit and fields apply to every
            // page.
            request.parameters = parameters

            val response = request.executeAndWait()
            nextRequest = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT)
            // Gives the paged request the same limit and fields as this one.
            nextRequest?.parameters = parameters

            // A missing data array parses as an empty list.
            val data = response.jsonObject?.getJSONArray("data") ?: JSONArray()
            photos = repository.gson.fromJson(data.toString(), FacebookBeanListType().type)

            // Checked after parsing; an OAuth error takes precedence, so the permission lookup
            // only runs for an empty page without that error.
            if (response.error?.errorType == FacebookConfig.oauthErrorType) {
                AuthErrorHub.notifyAuthError(
                    source = GallerySourceType.GALLERY_SOURCE_FACEBOOK,
                    code = AuthErrorCode.FACEBOOK_AUTH_ERROR,
                    message = response.error?.errorMessage
                )
            } else if (photos.isNullOrEmpty()) {
                // An empty result is checked against the granted photos permission
                val permissionDeclined = !repository.userPermissionCheck()
                if (permissionDeclined) {
                    AuthErrorHub.notifyAuthError(
                        source = GallerySourceType.GALLERY_SOURCE_FACEBOOK,
                        code = AuthErrorCode.FACEBOOK_INSUFFICIENT_PERMISSIONS,
                        message = "User photos permissin declined"
                    )
                }
            }

            // Removal only happens while the drive is ready; otherwise square photos stay in the
            // page.
            if (DriveHelper.driveReady) {
                photos!!.removeIf(SQUARE_BEAN_FILTER)
            }

            return SearchResponseBody(photos!!, nextRequest, null)
        } catch (e: Exception) {
            // Failure returns no next request and puts the exception in the third slot, so it
            // differs from a normal empty page.
            return SearchResponseBody(ArrayList(), null, e)
        }
    }

    private class FacebookBeanListType : TypeToken<List<FacebookBean>>()

    companion object {
        /**
         * Passes true for each photo GalleryLayouts.isSquare accepts, so removeIf drops it.
         */
        val SQUARE_BEAN_FILTER: (FacebookBean) -> Boolean = { bean -> GalleryLayouts.isSquare(bean) }
    }
}
