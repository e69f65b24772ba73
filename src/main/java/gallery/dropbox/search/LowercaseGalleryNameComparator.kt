package gallery.dropbox.search

import app.gallery6.GalleryItem
import kotlin.comparisons.compareValues

/**
 * Comparator that sorts Gallery items alphabetically by their lowercase names.
 */
class LowercaseGalleryNameComparator : Comparator<GalleryItem> {
    /**
     * This uses the same rule as GalleryNameComparator, so both comparators produce identical
     * orderings.
     */
    override fun compare(o1: GalleryItem, o2: GalleryItem): Int {
        val name1 = o1.galleryName.lowercase()
        val name2 = o2.galleryName.lowercase()
        return compareValues(name1, name2)
    }
}
