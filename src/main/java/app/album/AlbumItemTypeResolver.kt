/*
 * Maps gallery items to adapter view types: simple items get 0, photo-count items get 1, and
 * anything else gets 2.
 */
package app.album

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class AlbumItemTypeResolver : BaseGalleryAdapter<GalleryItem>() {

    override fun resolveItemType(item: GalleryItem): Int {
        return when (item) {
            is SimpleGalleryItem -> 0
            is PhotosCountItem -> 1
            else -> 2
        }
    }
}
