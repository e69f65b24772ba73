/*
 * Builds the all-photos album entry from a single search page of up to 50 items. The first item's
 * baseUrl and id become its cover. An empty page returns null.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.SearchRequestBody

class AllPhotosFolderCoroutine(private val repository: GoogleRepository) {
    suspend operator fun invoke(): Album? {
        var albumCover: Album? = null

        val request = SearchRequestBody(pageSize = 50, pageToken = null)
        val response =  repository.search(request)
        // A null item list is treated as empty, so it also returns null.
        val mediaItems = response.mediaItems ?: mutableListOf()
        if (mediaItems.isNotEmpty()) {
            val mediaItemBeanCover = mediaItems[0]
            albumCover = Album(mediaItemBeanCover.baseUrl, mediaItemBeanCover.id, "GooglePhotoAll", null, null, Album.NAME_ALL_PHOTOS, AlbumType.ALBUM_TYPE_ALL_PHOTOS)
        }

        return albumCover
    }
}
