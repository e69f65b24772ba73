/*
 * Holds one page of results, a next-page token, and a settable error.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class SearchResponseBody<out T, out NXT>(
    val mediaItems: List<T>?,
    val nextPageToken: NXT?,
    var error: Throwable?
)
