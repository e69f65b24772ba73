/*
 * Suspends until the photo's EXIF data has been read, and ignores what the read returns.
 */
package com.zalrolix.fplib.workflow.selectphoto.v2

import app.gallery.convert.readExif
import com.zalrolix.fplib.workflow.selectphoto.common.Photo

private suspend fun awaitNotifyPhotoSelected(photo: Photo) {
    photo.readExif()
}
