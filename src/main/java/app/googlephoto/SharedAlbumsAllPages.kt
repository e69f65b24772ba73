/*
 * Gathers all pages of shared albums, 50 at a time, by calling SharedAlbumsPageFetch on the IO
 * dispatcher with each returned token until a null or empty token ends the loop. A response
 * carrying an error aborts the whole fetch with IllegalStateException, and pages already collected
 * are discarded. Shared albums with zero or missing item counts are removed afterwards, while
 * title rows remain.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedAlbumsAllPages(private val repository: GoogleRepository) {
    suspend fun fetch(): List<Album> {
        var shouldContinue = true
        var pageToken: String? = null
        val list = arrayListOf<Album>()
        while (shouldContinue) {
            val it = withContext(Dispatchers.IO) { SharedAlbumsPageFetch(repository,50, pageToken).fetch() }
            if (it.error != null) {
                throw IllegalStateException("Shared albums page request failed: ${it.error}")
            }
            list.addAll(it.albums ?: arrayListOf())
            val nextPageToken = it.nextPageToken
            if (nextPageToken.isNullOrEmpty()) {
                shouldContinue = false
            } else {
                shouldContinue = true
                pageToken = nextPageToken
            }
        }
        // Drop shared albums without any media items
        list.removeIf {(it.mediaItemsCount ?: 0) <= 0 && (it.type == AlbumType.ALBUM_TYPE_SHARED_ALBUM) }
        return list
    }
}
