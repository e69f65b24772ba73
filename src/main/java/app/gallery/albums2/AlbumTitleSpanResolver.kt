/*
 * Returns 2 for album section title types and 0 for everything else, with the section header
 * hidden through the base constructor flag.
 */
package app.gallery.albums2

import app.gallery.albums.AlbumSectionAdapter
import app.gallery6.GalleryItem
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType

class AlbumTitleSpanResolver : AlbumSectionAdapter<GalleryItem>(hideSection = true) {

    companion object {
        const val ROOT_TITLE = 2
    }

    /**
     * Every item passed in must be an Album, or the cast throws ClassCastException. The
     * other-section title is absent here, so it yields 0, unlike in AlbumSpanResolver.
     */
    override fun itemType(item: GalleryItem) = when ((item as Album).type) {
        AlbumType.ALBUM_TYPE_YEARS_TITLE,
        AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_CATEGORIES_TITLE -> ROOT_TITLE
        else -> 0
    }

}
