/*
 * Holds one Google high-quality flag, false by default, with custom toString.
 */
package app.gallery6

data class GalleryExtras(
        val isGoogleHighQuality: Boolean = false
) {
    override fun toString(): String = "GalleryBeanExtend(isGoogleHighQuality=$isGoogleHighQuality)"
}
