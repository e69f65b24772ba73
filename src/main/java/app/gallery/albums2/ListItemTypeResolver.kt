/*
 * Picks an item-type code from an item's runtime class: 0 for SimpleGalleryItem, 1 for
 * PhotosCountItem, and 2 for any other GalleryItem.
 */
package app.gallery.albums2

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class ListItemTypeResolver : BaseGalleryAdapter<GalleryItem>() {

    companion object {
        const val ITEM_TYPE_LABEL2 = 0
        const val ITEM_COUNT = 1
        const val ITEM_OTHER = 2

    }

    /**
     * The checks run in order, so an item matching both classes would get ITEM_TYPE_LABEL2.
     */
    override fun resolveItemType(item: GalleryItem) = when {
        item is SimpleGalleryItem -> ITEM_TYPE_LABEL2
        item is PhotosCountItem -> ITEM_COUNT
        else -> ITEM_OTHER
    }

}
