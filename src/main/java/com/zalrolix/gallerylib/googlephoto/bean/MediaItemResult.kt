/*
 * Wraps one optional GooglePhotoBean; mediaItem is null when no item is present.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class MediaItemResult(
    val mediaItem: GooglePhotoBean?
)
