/*
 * Picks an adapter view type per item: 0 for SimpleGalleryItem, 1 for PhotosCountItem, and 2 for
 * any other item, image or not.
 */
package app.gallery.adapter3

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class SimpleItemViewTypeResolver : BaseGalleryAdapter<GalleryItem>() {

    override fun resolveItemType(item: GalleryItem): Int {
        return when {
            item is SimpleGalleryItem -> 0
            item is PhotosCountItem -> 1
            else -> 2
        }
    }
}
