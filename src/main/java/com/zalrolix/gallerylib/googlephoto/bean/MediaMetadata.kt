/*
 * All fields are nullable; GooglePhotoBean supplies defaults where they are missing.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class MediaMetadata(
    val creationTime: String?,
    val height: Int?,
    val width: Int?,
    val photo: Photo?
)
