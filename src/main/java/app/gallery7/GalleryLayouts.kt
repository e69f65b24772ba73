package app.gallery7

import app.gallery6.GalleryItem

/**
 * Counts as square within about 10%: 1000x1080 gives 0.93, so true. Unknown sizes are never
 * square.
 */
val GalleryItem.isSquare: Boolean
    get() = if (galleryWidth <= 0 || galleryHeight <= 0) false
    else {
        val ratio = galleryWidth.toFloat() / galleryHeight
        0.9f <= ratio && ratio <= 1.1f
    }
