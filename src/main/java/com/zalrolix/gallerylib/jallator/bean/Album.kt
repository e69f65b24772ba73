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
    override fun getGalleryId(): String {
        // A missing album_id falls back to the base defaultId, so the id is never null.
        return album_id ?: defaultId
    }

    override fun getGalleryName(): String {
        return name ?: ""
    }

    override fun getIconThumbnailPath(): String {
        // Prefers an explicit thumbnail, then the cover's sizes entry, then the cover's own url;
        // empty when none is set.
        return thumbnail ?: cover?.sizes?.s?.url ?: cover?.url ?: ""
    }

    override fun getSourceType() = GallerySourceType.GALLERY_SOURCE_JALLATOR

    override fun getDownloadPath(): String {
        return ""
    }

    override fun isImageType(): Boolean {
        return false
    }
}
