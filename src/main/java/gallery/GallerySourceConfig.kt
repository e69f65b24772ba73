package gallery

import app.gallery6.GallerySourceType

/**
 * The photo sources the picker offers, in tab order, and their flags ORed into one mask.
 * SelectPhotoSourceManager.updateGallerySource fills both.
 */
object GallerySourceConfig {
    var sourceMask: Int = 0

    val sources: MutableList<GallerySourceType> = ArrayList()
}
