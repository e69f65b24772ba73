/*
 * Converts between UniquePhotoId and GalleryItem in both directions. The source type, id,
 * thumbnail path and download path map field to field.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.gallery.convert.toSOURCE
import app.gallery.convert.toSource
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

/**
 * The returned item is a live view: each getter reads the id's current fields on every access, and
 * isImageType always reports true.
 */
fun UniquePhotoId.toGalleryBean(): GalleryItem {
    return object : GalleryItem() {
        override val sourceType: GallerySourceType get() = source.toSOURCE()

        override val galleryId: String get() = photoId

        override val iconThumbnailPath: String get() = thumbnail

        override val downloadPath: String get() = path

        override fun isImageType(): Boolean = true
    }
}

/**
 * The fields are passed positionally: source type, gallery id, thumbnail path, download path.
 */
fun GalleryItem.toUniquePhotoId(): UniquePhotoId {
    return UniquePhotoId(
        sourceType.toSource(),
        galleryId,
        iconThumbnailPath,
        downloadPath)
}
