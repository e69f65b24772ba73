package app.gallery.albums

import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType

/**
 * Marker item whose type alone selects the search bar row of an album list.
 */
object SearchBarConstants {
    val googleSearchBar = Album(null, null, null, 0, null, null, AlbumType.ALBUM_TYPE_SEARCH_BAR)
}
