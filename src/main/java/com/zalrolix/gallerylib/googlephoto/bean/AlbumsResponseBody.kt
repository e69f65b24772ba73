/*
 * Holds one page of albums, a typed next-page token, and any error.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class AlbumsResponseBody<NXT>(
    val albums: List<Album>?,
    val nextPageToken: NXT,
    val error:Throwable?
)
