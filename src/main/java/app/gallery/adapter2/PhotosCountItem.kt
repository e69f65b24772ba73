/*
 * Synthetic list item that carries only a photo count for PhotosCountProvider; it has no
 * thumbnail, name or download path, is not an image, and reuses the base defaultId.
 */
package app.gallery.adapter2

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType

class PhotosCountItem(source: GallerySourceType, val count: Int): GalleryItem() {
    override val sourceType: GallerySourceType = source

    override val galleryId: String
        get() = defaultId

    override val iconThumbnailPath: String
        get() = ""

    override val galleryName: String
        get() = ""

    override fun isImageType(): Boolean = false

    override val downloadPath: String
        get() = ""
}
