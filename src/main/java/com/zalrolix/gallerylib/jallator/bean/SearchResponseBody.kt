package com.zalrolix.gallerylib.jallator.bean

/**
 * Carries one page of results, the next page token and any error.
 */
data class SearchResponseBody<T>(val data: List<T>, val nextPageToken: Int?, val error: Throwable?)
