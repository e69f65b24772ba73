/*
 * Holds one page of results, the request for the next page, and any error.
 */
package com.zalrolix.gallerylib.facebook.bean

import com.facebook.GraphRequest

data class SearchResponseBody <T> (
	val data: List<T>,
	val nextPageToken: GraphRequest?,
	val error: Throwable?)
