/*
 * Presents one media item as a GalleryItem. Every image path is built by appending a size suffix
 * to baseUrl, while the dimensions and timestamp come from mediaMetadata.
 */
package com.zalrolix.gallerylib.googlephoto.bean

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import util.date.FileEntry

data class GooglePhotoBean(
    val baseUrl: String?,
    val filename: String?,
    val id: String?  ,
    val mediaMetadata: MediaMetadata?,
    val mimeType: String?
)  :GalleryItem(){

    // Size suffixes appended to the base URL select the rendered resolution
    override val downloadPath: String
        get() {
        // Missing dimensions fall back to 1000; for example, width 4000 with no height gives
        // baseUrl=w4000-h1000. A null baseUrl is written as the text null.
        return "$baseUrl=w${mediaMetadata?.width ?: "1000"}-h${mediaMetadata?.height ?: "1000"}"
    }

    override val galleryLowResPath: String
        get() {
        return "$baseUrl=w${800}-h${800}"
    }

    override val iconThumbnailPath: String
        get() {
        return "$baseUrl=w${256}-h${256}"
    }

    override val sourceType: GallerySourceType
        get() {
        return GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS
    }

    override val galleryId: String get() = id?:defaultId

    override val galleryTimestamp: Long
        get() {
        // Any exception thrown while parsing creationTime makes the timestamp 0.
        return try {
            FileEntry.isoDateFormat.parse(mediaMetadata?.creationTime).time
        } catch (e: Exception) {
            0L
        }
    }

    override val galleryMimeType: String?
        get() {
        return mimeType
    }

    override fun isImageType(): Boolean {
        return true
    }

    /**
     * A stored positive value wins; zero or less falls back to the metadata width, then to 0.
     */
    override var galleryWidth :Int=mediaMetadata?.width ?: 0
        get() = if(field>0) field else mediaMetadata?.width ?: 0

    override var galleryHeight:Int =mediaMetadata?.height ?: 0
        get() = if(field>0) field else mediaMetadata?.height ?: 0

    /**
     * These explicit overrides replace the data class's field-based equality with GalleryItem's
     * equality.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }
}
