/*
 * Fetches one page of shared albums through SharedAlbumsCoroutine on the IO dispatcher, sets each
 * album's tag to its id and marks it as a shared album. On the first page, meaning a null or empty
 * token, it inserts a Shared Albums title row at the front when the list is a MutableList.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.AlbumsResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class SharedAlbumsPageFetch(private val repository: GoogleRepository, private val pageSize: Int, private val pageToken: String?) {
    suspend fun fetch(): AlbumsResponseBody<String?> {
        var it = withContext(Dispatchers.IO) { SharedAlbumsCoroutine(repository,pageSize, pageToken).invoke() }
        it.sharedAlbums?.let { list ->
            list.forEach {
                it.tag = it.id
                it.type = AlbumType.ALBUM_TYPE_SHARED_ALBUM
            }
            // Only the first page gets the section title
            if (!it.sharedAlbums.isNullOrEmpty()) {
                if (pageToken.isNullOrEmpty())
                    (it.sharedAlbums as? MutableList)?.add(0, Album(null, null, null, null, null, Album.NAME_SHARED_ALBUMS, AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE))
            }
        }
        // The shared list is repacked as the albums field, along with the next token and the
        // error, so the pager reads shared and regular pages the same way.
        return AlbumsResponseBody(it.sharedAlbums, it.nextPageToken, it.error)
    }
}
