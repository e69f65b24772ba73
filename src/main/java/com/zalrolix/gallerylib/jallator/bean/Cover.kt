/*
 * Holds an album cover's fields; numeric values such as height and width are kept as strings.
 */
package com.zalrolix.gallerylib.jallator.bean

data class Cover(
    val bytes: String?,
    val cart_id: String?,
    val date: String?,
    val height: String?,
    val id: String?,
    val photo: String?,
    val sizes: Sizes?,
    val url: String?,
    val width: String?
)
