/*
 * Holds one size variant of a photo; only height is optional.
 */
package com.zalrolix.gallerylib.facebook.bean

data class Image(
	val height: Int?,
	val width: Int,
	val source: String?
)
