/*
 * Cover details: picture and source strings plus a list of images.
 */
package com.zalrolix.gallerylib.facebook.bean

data class CoverInfo(
    val picture: String?,
    val source: String?,
    val images: List<Image>?
)
