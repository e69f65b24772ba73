/*
 * Facebook album as a non-image GalleryItem; a null id falls back to defaultId and a null name to
 * an empty name.
 */
package com.zalrolix.gallerylib.facebook.bean

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType

data class Album(
    val id: String?,
    val name: String?,
    val created_time: String?,
    val cover_photo: CoverPhoto?,
    var count: Int?
) : GalleryItem() {

    override val galleryId: String get() = id ?: defaultId

    override val galleryName: String get() = name ?: ""
    override val iconThumbnailPath: String
        get() {
        // The "me" album uses a fixed URL. For other albums, a null cover_photo puts the text null
        // into both query values.
        return if (id == "me") {
            "https://www.photo-gallery.example/facebook_album_of_me_thumbnails"
        } else {
            "https://www.photo-gallery.example/facebook_album_thumbnails?cover_photo_id=${cover_photo?.id}&created_time=${cover_photo?.created_time}"
        }
    }

    override val sourceType: GallerySourceType get() = GallerySourceType.GALLERY_SOURCE_FACEBOOK

    override val downloadPath: String get() = ""

    override fun isImageType(): Boolean {
        return false
    }

    /**
     * These overrides stop the data class from generating field-based equality, so GalleryItem's
     * versions apply.
     */
    override fun equals(other: Any?): Boolean = super.equals(other)

    override fun hashCode(): Int = super.hashCode()
}
