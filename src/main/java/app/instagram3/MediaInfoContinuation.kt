package app.instagram3

import android.util.Log
import com.zalrolix.gallerylib.instagram.api.InstagramApiService
import com.zalrolix.gallerylib.instagram.bean.InstagramBean
import kotlinx.coroutines.withContext

/**
 * Continuation for [InstagramManager.mediainfo].
 *
 * Fetches full details for a single Instagram media item, requesting the same
 * fields as the paginated feed.
 *
 * Returns null when no access token is available or on any error.
 */
internal suspend fun InstagramManager.mediainfo(mediaId: String): InstagramBean? {
    try {
        // A missing token and a thrown error both return null, so callers cannot tell them apart.
        // Unlike the feed, no media-type filter is applied here.
        val token = withContext(tokenDispatcher) { getAccessToken() }
            ?: return null
        val service = getRetrofit().create(InstagramApiService::class.java)
        return service.mediaInfo(mediaId, "id,media_type,media_url,permalink,thumbnail_url,timestamp,username", token)
    } catch (e: Throwable) {
        Log.w("SelectPhoto", "InstagramManager:mediainfo:error=$e")
    }
    return null
}
