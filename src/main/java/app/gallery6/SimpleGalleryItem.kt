/*
 * A GalleryItem for a titled non-image entry with no paths.
 */
package app.gallery6

class SimpleGalleryItem(val source: GallerySourceType,
                        val title: String,
                        var index: Int = 0): GalleryItem() {
    override val downloadPath: String
        get() = ""

    /**
     * Every instance has defaultId, so GalleryItem.equals compares them by source and title, and
     * hashCode gives equal hashes per source.
     */
    override val galleryId: String
        get() = defaultId

    override val galleryName: String
        get() = title

    override val sourceType: GallerySourceType
        get() = source
    override val iconThumbnailPath: String
        get() = ""

    override fun isImageType(): Boolean = false

    var selected = false
    var highlighted = false
}
