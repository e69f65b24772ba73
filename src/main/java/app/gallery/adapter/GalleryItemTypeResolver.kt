/*
 * Maps each gallery item to a view type: SimpleGalleryItem gives 0, PhotosCountItem gives 1, and
 * any other item gives 2.
 */
package app.gallery.adapter

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class GalleryItemTypeResolver : BaseGalleryAdapter<GalleryItem>() {
    override fun resolveItemType(item: GalleryItem): Int {
        return when (item) {
            is SimpleGalleryItem -> 0
            is PhotosCountItem -> 1
            else -> 2
        }
    }
}
