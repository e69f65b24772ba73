/*
 * Maps an album's type to an integer item-type code for the root album list. List, title,
 * view-all, other and search-bar types each get their own code, and any unlisted type yields 0.
 */
package app.gallery.albums2

import app.gallery.albums.BaseRootAlbumAdapter
import app.gallery6.GalleryItem
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType

class AlbumSpanResolver : BaseRootAlbumAdapter<Album>() {

    companion object {
        const val ROOT_LIST = 3
        const val ROOT_TITLE = 2
        const val ROOT_VIEW_ALL = 4
        const val ROOT_OTHER = 5
        const val ROOT_SEARCH_BAR = 6
    }

    override fun getItemType(item: Album) = when (item.type) {
        AlbumType.ALBUM_TYPE_LIST -> ROOT_LIST
        // These five title types share code 2, so this code cannot tell them apart.
        AlbumType.ALBUM_TYPE_YEARS_TITLE,
        AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_OTHER_TITLE,
        AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> ROOT_TITLE
        AlbumType.ALBUM_TYPE_VIEW_ALL -> ROOT_VIEW_ALL
        AlbumType.ALBUM_TYPE_OTHER -> ROOT_OTHER
        AlbumType.ALBUM_TYPE_SEARCH_BAR -> ROOT_SEARCH_BAR
        else -> 0
    }

}
