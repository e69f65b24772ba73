/*
 * Applies a select-all change for the given items to the fragment and returns the same data
 * object, so callers can keep using it.
 */
package gallery.ui

import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import com.zalrolix.gallerylib.fragment.BaseGalleryContentPagingFragment

internal class SelectAllUpdateLambda(
    private val fragment: BaseGalleryContentPagingFragment<GalleryItem, *, *>,
    private val items: List<GalleryItem>,
    private val data:SimpleGalleryItem,
    private val checked: Boolean
) {
    operator fun invoke() = data.also { fragment.updateSelectAllItemData(items, data, checked) }
}
