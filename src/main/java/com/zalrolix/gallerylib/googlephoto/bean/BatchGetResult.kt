/*
 * Wraps the list of media item results, which may be null.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class BatchGetResult(
    val mediaItemResults: List<MediaItemResult>?
)
