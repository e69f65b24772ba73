package app.instagram3

import app.events.AuthErrorCode
import app.events.AuthErrorHub
import app.gallery6.GallerySourceType
import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.Error
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import com.zalrolix.gallerylib.instagram.bean.SearchResponseBody
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Continuation for [InstagramManager.children].
 *
 * Fetches the children of a media item from the Instagram API.
 * After the response, the [childrenFilter] strategy is applied to remove any child
 * items that are neither images nor carousel albums.
 *
 * Error handling mirrors [MediaContinuation]:
 * - HTTP 400 → notifies auth error
 * - HTTP 403 → notifies insufficient-permission auth error
 * - Any exception → returns a response carrying an Error with the exception message.
 */
internal object ChildrenContinuation {

    /**
     * Filter strategy: matches items that are neither IMAGE nor CAROUSEL_ALBUM.
     * Matching items are removed from the children list.
     */
    val childrenFilter: (InstagramBean) -> Boolean = { bean ->
        bean.media_type != "IMAGE" && bean.media_type != "CAROUSEL_ALBUM"
    }

    suspend fun children(
        ctx: InstagramManager,
        mediaId: String,
    ): SearchResponseBody {
        val source = GallerySourceType.GALLERY_SOURCE_INSTAGRAM
        try {
            // The token is read on ctx.tokenDispatcher because getAccessToken may refresh and save
            // the account. A null token returns an empty body with no Error, unlike the catch
            // path.
            val token = withContext(ctx.tokenDispatcher) { ctx.getAccessToken() }
                ?: return SearchResponseBody(null, null, null)  // No valid access token

            val service = ctx.getRetrofit().create(InstagramApiService::class.java)
            var response = service.children(
                mediaId,
                "id,media_type,media_url,permalink,thumbnail_url,timestamp,username",
                token
            )

            // Post-filter: strip children that are neither images nor albums out of the response data
            response.data?.removeIf { bean -> childrenFilter(bean) }
            return response
        } catch (e: Throwable) {
            if (e is HttpException) {
                // Only 400 and 403 notify AuthErrorHub. Other HTTP codes and non-HTTP failures
                // reach the error body without any notification.
                when (e.code()) {
                    400 -> {
                        AuthErrorHub.notifyAuthError(source, AuthErrorCode.INSTAGRAM_AUTH_ERROR, "Invalid Token, code:400")
                    }
                    403 -> {
                        AuthErrorHub.notifyAuthError(source, AuthErrorCode.INSTAGRAM_INSUFFICIENT_PERMISSIONS, "Missing user_phots permission, code:403")
                    }
                }
            }
            // Every caught failure, including 400 and 403, yields null data and an Error with code
            // 0 and the exception's localized message.
            return SearchResponseBody(null, Error(0, null, e.localizedMessage, null), null)
        }
    }
}
