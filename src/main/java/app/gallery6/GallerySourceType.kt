/*
 * Lists gallery sources; each known source has its own single-bit integer value, while UNKNOWN has
 * 0.
 */
package app.gallery6

enum class GallerySourceType(val value: Int) {

    GALLERY_SOURCE_UNKNOWN(0),
    GALLERY_SOURCE_LOCAL(2),
    GALLERY_SOURCE_FACEBOOK(4),
    GALLERY_SOURCE_INSTAGRAM(8),
    GALLERY_SOURCE_GOOGLE_PHOTOS(16),
    GALLERY_SOURCE_DROPBOX(32),
    GALLERY_SOURCE_JALLATOR(64),
    GALLERY_SOURCE_GOOGLE_DRIVE(128),
    GALLERY_SOURCE_ONEDRIVE(256)
}
