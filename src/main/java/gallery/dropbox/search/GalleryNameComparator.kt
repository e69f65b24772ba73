package gallery.dropbox.search

import app.gallery6.GalleryItem
import kotlin.comparisons.compareValues

/**
 * Comparator that sorts Gallery items alphabetically by name.
 */
class GalleryNameComparator : Comparator<GalleryItem> {
    /**
     * Names are lowercased, so case is ignored. Equal names return 0, and a stable sort keeps
     * their order.
     */
    override fun compare(o1: GalleryItem, o2: GalleryItem): Int {
        val name1 = o1.galleryName.lowercase()
        val name2 = o2.galleryName.lowercase()
        return compareValues(name1, name2)
    }
}
