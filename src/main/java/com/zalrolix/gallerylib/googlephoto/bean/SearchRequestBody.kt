/*
 * Holds search request parameters, all optional; pageSize defaults to 100, and pageToken is
 * mutable.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class SearchRequestBody (
    val albumId: String? = null,
    val pageSize:Number = 100,
    var pageToken: String? = null,
    val filters: Filters? = null,
    val orderBy: String? = null
)
