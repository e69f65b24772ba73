/*
 * Describes one source entry: its type, icon resource, title and selected flag.
 */
package app.gallery6

data class GallerySource(
    val source: GallerySourceType = GallerySourceType.GALLERY_SOURCE_UNKNOWN,
    val icon: Int = 0,
    val title: String? = null,
    var isSelected: Boolean = false
)
