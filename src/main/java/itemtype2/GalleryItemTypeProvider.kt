/*
 * Assigns gallery list view types, checked in order: SimpleGalleryItem gives 0, PhotosCountItem
 * gives 1, other items whose isImageType() is true give 2, and the rest give 3.
 */
package itemtype2

import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem

class GalleryItemTypeProvider : BaseGalleryAdapter<GalleryItem>() {

    override fun resolveItemType(item: GalleryItem): Int {
        return when {
            item is SimpleGalleryItem -> 0
            item is PhotosCountItem -> 1
            item.isImageType() -> 2
            else -> 3
        }
    }
}
