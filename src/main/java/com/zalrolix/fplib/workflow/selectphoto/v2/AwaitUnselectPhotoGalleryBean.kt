/*
 * Converts a photo into a gallery item by handing it to the gallery conversion helper and
 * returning whatever that helper returns.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.gallery.convert.toGalleryBean
import app.gallery6.GalleryItem
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

private fun awaitUnselectPhotoGalleryBean(photo: Photo): GalleryItem {
    return photo.toGalleryBean()
}
