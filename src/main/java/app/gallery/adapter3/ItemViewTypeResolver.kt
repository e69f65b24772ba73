/*
 * Picks an adapter view type per item: SimpleGalleryItem, PhotosCountItem, then isImageType(),
 * else 3.
 */
package app.gallery.adapter3

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class ItemViewTypeResolver : BaseGalleryAdapter<GalleryItem>() {

    override fun resolveItemType(item: GalleryItem): Int {
        return when {
            // Class checks come first, so they win over isImageType().
            item is SimpleGalleryItem -> 0
            item is PhotosCountItem -> 1
            item.isImageType() -> 2
            else -> 3
        }
    }
}
