/*
 * Fetches one keyword-search page and filters it before returning. The request sends the query,
 * page size and page token with bearer headers. Items with disallowed MIME types are removed, and
 * square items too when DriveHelper.driveReady is set. A page emptied this way that still has a
 * next token is replaced by the search for that token. Errors are never thrown: a missing token or
 * any exception comes back in a SearchResponseBody with null items and the error.
 */
package app.googlephoto

import app.events.AuthErrorCode
import app.events.AuthErrorHub
import config.FeatureFlags
import app.gallery6.GallerySourceType
import app.gallery7.GalleryLayouts
import app.garlevel.DriveHelper
import com.zalrolix.gallerylib.googlephoto.api.GooglePhotoKeywordSearchApiService
import com.zalrolix.gallerylib.googlephoto.bean.GooglePhotoBean
import com.zalrolix.gallerylib.googlephoto.bean.SearchResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class KeywordSearchCoroutine(private val repository: GoogleRepository,private val query: String,private val pageSize:Int,private val pageToken:String?) {
    /**
     * True marks an item for removal. jpeg, jpg, heif and heic are always kept, and png and webp
     * only while their FeatureFlags are off. For example, image/png with noPng set is removed, and
     * a null mimeType is always removed.
     */
    object UnsupportedMimeFilter : Function1<GooglePhotoBean, Boolean> {
        override fun invoke(it: GooglePhotoBean): Boolean {
            val list = mutableListOf("image/jpeg", "image/jpg", "image/heif","image/heic")
            if (!FeatureFlags.noPng) {
                list.add("image/png")
            }
            if (!FeatureFlags.noWebp) {
                list.add("image/webp")
            }
            return !list.contains(it.mimeType)
        }

    }
    /**
     * True removes the item, so square items are dropped.
     */
    object SquareFilter : Function1<GooglePhotoBean, Boolean> {
        override fun invoke(it: GooglePhotoBean): Boolean {
            return GalleryLayouts.isSquare(it)
        }
    }
    suspend operator fun invoke() : SearchResponseBody<GooglePhotoBean, String> {
        var token = repository.getAccessToken()
        if (token == null) {
            return SearchResponseBody(null, null, RuntimeException("google token error"))
        }
        try {
            val headers = mutableMapOf<String, String>()
            headers["X-Goog-AuthUser"] = "0"
            headers["Authorization"] = "Bearer $token"
            val apiService = repository.keywordSearchRetrofit.create(GooglePhotoKeywordSearchApiService::class.java)
            // The !! turns a null body into an exception that is returned below. The as?
            // MutableList casts skip filtering when mediaItems is null or not mutable.
            val ret = apiService.keywordSearch(
                headers,
                query,
                pageSize,
                pageToken
            )!!

            (ret.mediaItems as? MutableList)?.removeIf(UnsupportedMimeFilter)

            // Square filtering only applies while DriveHelper.driveReady is true.
            if (DriveHelper.driveReady) {
                (ret.mediaItems as? MutableList)?.removeIf(SquareFilter)
            }

            // a page left empty after filtering continues with the next page
            if (ret.mediaItems.isNullOrEmpty() && !ret.nextPageToken.isNullOrEmpty()) {
                // Each hop is a new request. A long run of fully filtered pages means many calls
                // before a non-empty or final page returns.
                return withContext(Dispatchers.IO) {
                    return@withContext KeywordSearchCoroutine(repository,query, pageSize, ret.nextPageToken).invoke()
                }
            }

            return ret
        } catch (e: Exception) {
            if (e is HttpException) {
                // Only a 403 is reported to AuthErrorHub, as insufficient scopes. Every error,
                // including this one, is still returned in the body.
                if (e.code()==403) {
                    AuthErrorHub.notifyAuthError(GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS,AuthErrorCode.GOOGLEPHOTO_INSUFFICIENT_SCOPES, null)
                }
            }

            return SearchResponseBody(null, null, e)
        }
    }
}
