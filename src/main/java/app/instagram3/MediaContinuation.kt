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
 * Continuation for [InstagramManager.media].
 *
 * Executes the paginated media GET and post-filters the response so that only
 * IMAGE and CAROUSEL_ALBUM items are returned to the caller (via the
 * [mediaFilter] Kotlin strategy). All other media types are stripped from the
 * response `data` list.
 *
 * Error handling:
 * - HTTP 400 → notifies auth error
 * - HTTP 403 → notifies insufficient-permission auth error
 * - Any exception → returns a response carrying an Error with the exception message.
 */
internal object MediaContinuation {

    /**
     * Filter strategy: matches items that are neither IMAGE nor CAROUSEL_ALBUM.
     * Matching items are removed from the media list.
     */
    val mediaFilter: (InstagramBean) -> Boolean = { bean ->
        bean.media_type != "IMAGE" && bean.media_type != "CAROUSEL_ALBUM"
    }

    suspend fun media(
        ctx: InstagramManager,
        afterUrl: String?,
        limit: Int,
    ): SearchResponseBody {
        val source = GallerySourceType.GALLERY_SOURCE_INSTAGRAM
        try {
            // The token is read on tokenDispatcher because getAccessToken may refresh and save the
            // account. A null token returns an empty body with no Error.
            val token = withContext(ctx.tokenDispatcher) { ctx.getAccessToken() }
                ?: return SearchResponseBody(null, null, null)  // No valid access token

            val service = ctx.getRetrofit().create(InstagramApiService::class.java)
            // When afterUrl is set this is a "next page" request; otherwise it's the initial fetch.
            var response: SearchResponseBody = if (afterUrl.isNullOrEmpty()) {
                service.media(
                    "id,media_type,media_url,permalink,thumbnail_url,timestamp,username",
                    limit,
                    token
                )
            } else {
                service.next(afterUrl)
            }

            // Post-filter: strip items that are neither images nor albums out of the response data
            response.data?.removeIf { bean -> mediaFilter(bean) }
            return response
        } catch (e: Throwable) {
            if (e is HttpException) {
                // Only 400 and 403 notify AuthErrorHub. Any other failure goes straight to the
                // error body.
                when (e.code()) {
                    400 -> {
                        AuthErrorHub.notifyAuthError(source, AuthErrorCode.INSTAGRAM_AUTH_ERROR, "Invalid Token, code:400")
                    }
                    403 -> {
                        AuthErrorHub.notifyAuthError(source, AuthErrorCode.INSTAGRAM_INSUFFICIENT_PERMISSIONS, "Missing user_phots permission, code:403")
                    }
                }
            }
            // Every caught failure yields null data and an Error with code 0 and the exception's
            // localized message.
            return SearchResponseBody(null, Error(0, null, e.localizedMessage, null), null)
        }
    }
}
