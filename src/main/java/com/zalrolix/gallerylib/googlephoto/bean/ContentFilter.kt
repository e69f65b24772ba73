/*
 * Holds included and excluded category names; both lists default to null.
 */
package com.zalrolix.gallerylib.googlephoto.bean

data class ContentFilter(
    val includedContentCategories:List<String>? = null,
    val excludedContentCategories:List<String>?= null
)
