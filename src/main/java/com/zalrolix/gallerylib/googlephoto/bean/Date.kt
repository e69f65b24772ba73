package com.zalrolix.gallerylib.googlephoto.bean

/**
 * A calendar day as the Google Photos search filters take it; 0 in month or day means any.
 */
data class Date(
    val year: Int,
    val month: Int,
    val day: Int
)
