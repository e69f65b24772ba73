/*
 * Holds a page of shared albums, a next-page token and an error, all nullable.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class SharedAlbumsResponseBody(
        val sharedAlbums: List<Album>?,
        val nextPageToken: String?,
        val error: Throwable?
)
