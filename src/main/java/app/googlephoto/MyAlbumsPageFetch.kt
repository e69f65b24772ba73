/*
 * Fetches one page of albums through albumsCoroutine on the IO dispatcher, tags each album with
 * its own id and marks it as a regular album. On the first page, meaning a null or empty token, a
 * non-empty result gets a My Albums title row at index 0, but only when the list is a MutableList.
 */
package app.googlephoto

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.AlbumsResponseBody
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MyAlbumsPageFetch(private val repository: GoogleRepository, private val pageSize: Int, private val pageToken: String?) {
    suspend fun fetch(): AlbumsResponseBody<String?> {
        var it = withContext(Dispatchers.IO) { albumsCoroutine(repository,pageSize, pageToken) }
        it.albums?.forEach {
            it.tag = it.id
            it.type = AlbumType.ALBUM_TYPE_ALBUM
        }
        // Only the first page gets the section title
        if (!it.albums.isNullOrEmpty()) {
            if (pageToken.isNullOrEmpty())
                (it.albums as? MutableList)?.add(0, Album(null, null, null, null, null, Album.NAME_MY_ALBUMS, AlbumType.ALBUM_TYPE_ALBUMS_TITLE))
        }
        return it
    }
}
