/*
 * Maps an album record onto the gallery item contract, replacing null fields with fallbacks;
 * albums are never image items and have no download path.
 */
package com.zalrolix.gallerylib.jallator.bean

import app.gallery6.GallerySourceType
import app.gallery6.GalleryItem

data class Album(
    val album_id: String?,
    val count: Int?,
    val cover: Cover?,
    val name: String?,
    val thumbnail: String? = null
) : GalleryItem() {
    override val galleryId: String
        get() {
        return album_id ?: defaultId
    }

    override val galleryName: String
        get() {
        return name ?: ""
    }

    override val iconThumbnailPath: String
        get() {
        // Fallback order: explicit thumbnail, then the cover's sizes.s url, then the cover url,
        // then an empty string.
        return thumbnail ?: cover?.sizes?.s?.url ?: cover?.url ?: ""
    }

    override val sourceType: GallerySourceType get() = GallerySourceType.GALLERY_SOURCE_JALLATOR

    override val downloadPath: String
        get() {
        return ""
    }

    override fun isImageType(): Boolean {
        return false
    }
}
