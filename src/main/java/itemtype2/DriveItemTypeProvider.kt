/*
 * Maps each gallery item to a view type for the Drive list: 0 for SimpleGalleryItem, 1 for
 * PhotosCountItem and 2 for anything else.
 */
package itemtype2

import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem

class DriveItemTypeProvider : BaseGalleryAdapter<GalleryItem>() {
    override fun resolveItemType(item: GalleryItem): Int {
        return when {
            item is SimpleGalleryItem -> 0
            item is PhotosCountItem -> 1
            else -> 2
        }
    }
}
