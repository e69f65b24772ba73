/*
 * One page response: nullable media list, error and paging details.
 */
package com.zalrolix.gallerylib.instagram.bean

import java.io.Serializable

data class SearchResponseBody(
    val data: MutableList<InstagramBean>?,
    val error: Error?,
    val paging: Paging?
    ) : Serializable
