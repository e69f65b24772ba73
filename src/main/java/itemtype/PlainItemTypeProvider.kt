/*
 * Maps a gallery item to a view type: simple item 0, photo count 1, and 2 for every other item,
 * whether it is an image or not.
 */
package itemtype

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class PlainItemTypeProvider : BaseGalleryAdapter<GalleryItem>() {
    override fun resolveItemType(item: GalleryItem): Int {
        return when {
            item is SimpleGalleryItem -> 0
            item is PhotosCountItem -> 1
            else -> 2
        }
    }
}
