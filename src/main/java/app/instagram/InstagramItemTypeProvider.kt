/*
 * Maps gallery items to adapter view types: SimpleGalleryItem gives 0, PhotosCountItem gives 1,
 * and any other item gives 2.
 */
package app.instagram

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class InstagramItemTypeProvider : BaseGalleryAdapter<GalleryItem>() {
    override fun resolveItemType(item: GalleryItem): Int {
        return if (item is SimpleGalleryItem) 0
        else if (item is PhotosCountItem) 1
        else 2
    }
}
