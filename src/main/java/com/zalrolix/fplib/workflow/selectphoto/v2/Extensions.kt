package com.zalrolix.fplib.workflow.selectphoto.v2

import convert.toSOURCE
import convert.toSource
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import com.zalrolix.fplib.workflow.selectphoto.common.UniquePhotoId

/**
 * Always reports an image type; the source converts with toSOURCE, the reverse direction of
 * toSource below.
 */
fun UniquePhotoId.toGalleryBean(): GalleryItem {
    return object : GalleryItem {
        override fun getSourceType(): GallerySourceType = source.toSOURCE()

        override fun getGalleryId(): String = photoId

        override fun getIconThumbnailPath(): String = thumbnail

        override fun getDownloadPath(): String = path

        override fun isImageType(): Boolean = true
    }
}

/**
 * Argument order is source, id, thumbnail, download path, matching the getters above.
 */
fun GalleryItem.toUniquePhotoId(): UniquePhotoId {
    return UniquePhotoId(
        sourceType.toSource(),
        galleryId,
        iconThumbnailPath,
        downloadPath)
}
