/*
 * Gives the base gallery adapter a view type for each item, picked by the item's runtime class.
 */
package gallery.adapter

import app.gallery.adapter2.BaseGalleryAdapter
import app.gallery.adapter2.PhotosCountItem
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem

class GalleryItemAdapter : BaseGalleryAdapter<GalleryItem>(){
    override fun resolveItemType(item: GalleryItem): Int {
        // Anything matching neither class falls through to type 2.
        return when(item){
            is SimpleGalleryItem -> 0
            is PhotosCountItem -> 1
            else -> 2
        }
    }

}
