/*
 * Adapts one media record to GalleryItem so it can be listed and loaded like other gallery
 * sources. The thumbnail, low-resolution and download paths all resolve to one URL chosen by media
 * type. Only IMAGE items report a MIME type.
 */
package com.zalrolix.gallerylib.instagram.bean

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery.util.MimeTypes
import app.timestamp.TimestampedRecord

data class InstagramBean(
    val id: String?,
    val media_type: String?, // IMAGE | VIDEO | CAROUSEL_ALBUM
    val media_url: String?,
    val thumbnail_url: String?, // media_type 为 VIDEO 时有效
    val permalink: String?,
    val timestamp: String?, // 创建时间
    val username: String?,
) : GalleryItem() {

    companion object {
        const val MEDIA_TYPE_IMAGE = "IMAGE"
        const val MEDIA_TYPE_VIDEO = "VIDEO"
        const val MEDIA_TYPE_CAROUSEL_ALBUM = "CAROUSEL_ALBUM"
    }

    override val galleryLowResPath: String?
        get() = iconThumbnailPath

    override val sourceType: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_INSTAGRAM

    override val galleryId: String
        get() {
        // Falls back to defaultId, so galleryId never returns null.
        return this.id ?: defaultId
    }

    override val galleryMimeType: String?
        get() {
        return if (isImageType()) MimeTypes.getMimeTypeUri(downloadPath) else null
    }

    override fun isImageType(): Boolean = media_type == MEDIA_TYPE_IMAGE

    override val iconThumbnailPath: String
        get() {
        // VIDEO uses thumbnail_url and every other type uses media_url; a null URL becomes an
        // empty string.
        return (if (media_type == MEDIA_TYPE_VIDEO) thumbnail_url else media_url) ?: ""
    }

    override val downloadPath: String
        get() {
        return iconThumbnailPath
    }

    override val galleryTimestamp: Long
        get() {
        return try {
            // Any parse failure, including a missing timestamp, yields 0L instead of throwing.
            TimestampedRecord.DATE_FORMAT.parse(timestamp).time
        } catch (e: Exception) {
            0L
        }
    }

    /**
     * Explicit overrides stop the data class generating field-based equality, so comparisons
     * follow GalleryItem instead.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
