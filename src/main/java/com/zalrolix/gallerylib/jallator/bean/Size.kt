package com.zalrolix.gallerylib.jallator.bean

/**
 * Holds one image rendition's height, width and url, any of which may be absent.
 */
data class Size(
    val height: Int?,
    val url: String?,
    val width: Int?
) {
}
