/*
 * Maps a gallery item to a view type: simple item 0, photo count 1, other image items 2,
 * everything else 3. The class checks come first, so those items never reach `isImageType()`.
 */
package itemtype

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class ImageAwareItemTypeProvider : BaseGalleryAdapter<GalleryItem>() {
    override fun resolveItemType(item: GalleryItem): Int {
        return when {
            item is SimpleGalleryItem -> 0
            item is PhotosCountItem -> 1
            item.isImageType() -> 2
            else -> 3
        }
    }
}
