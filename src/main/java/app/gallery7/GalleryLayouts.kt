/*
 * Treats an item as square when width over height is between 0.9 and 1.1 inclusive; non-positive
 * sizes count as not square.
 */
package app.gallery7

import app.gallery6.GalleryItem

object GalleryLayouts {

    fun isSquare(item: GalleryItem): Boolean =
        if (item.galleryWidth <= 0 || item.galleryHeight <= 0) false
        else {
            val ratio = item.galleryWidth.toFloat() / item.galleryHeight
            0.9f <= ratio && ratio <= 1.1f
        }
}
