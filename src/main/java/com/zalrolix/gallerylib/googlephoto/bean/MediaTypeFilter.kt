/*
 * Holds the media-type strings for a search filter, and defaults to a single PHOTO entry.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class MediaTypeFilter(
    val mediaTypes: List<String> = arrayListOf("PHOTO")
){
    companion object {
        const val ALL_MEDIA = "ALL_MEDIA"
        const val PHOTO = "PHOTO"
        const val VIDEO = "VIDEO"

    }
}
