/*
 * Wraps one photo entry from a Facebook response as a GalleryItem so the shared gallery code can
 * show it. Optional fields map to gallery values with fixed fallbacks: the id falls back to
 * defaultId, the name and paths to an empty string, and unparseable times to 0. The thumbnail
 * prefers the medium image from images and then picture. The MIME type is derived from the
 * download path.
 */
package com.zalrolix.gallerylib.facebook.bean

import social.facebook.FacebookConfig
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.image.mediumSource
import app.image.source
import app.gallery.util.MimeTypes

data class FacebookBean(
	val name: String?,
	val created_time: String?,
	val updated_time: String?,
	val height: Int?,
	val id: String?,
	val picture: String?,
	val source: String?,
	val width: Int?,
	val images: List<Image>?) : GalleryItem() {

	// Display size; falls back to the original size while not set.
	// A positive display size set here wins; otherwise the original size, or 0 when unknown.
	override var galleryWidth: Int = width ?:0
		get() = if(field > 0) field else width ?: 0
	/**
	 * Follows the same rule as galleryWidth; with height 480 and nothing else set, it returns 480.
	 */
	override var galleryHeight: Int = height ?:0
		get() = if(field > 0) field else height ?: 0

	/**
	 * Equality and hashing defer to GalleryItem instead of comparing the constructor fields as a
	 * data class normally would.
	 */
	override fun equals(other: Any?): Boolean {
		return super.equals(other)
	}

	override fun hashCode(): Int {
		return super.hashCode()
	}

	override val sourceType: GallerySourceType
	    get() {
		return GallerySourceType.GALLERY_SOURCE_FACEBOOK
	}

	override val galleryId: String
	    get() {
		// A missing id falls back to the base item's defaultId, so galleryId is never null.
		return id ?: defaultId
	}

	override val galleryName: String
	    get() {
		return name ?: ""
	}

	override val iconThumbnailPath: String
	    get() {
		// The first non-null value wins: the medium image, then picture, then an empty string.
		return images?.mediumSource() ?: picture ?: ""
	}

	override val galleryMimeType: String?
	    get() {
		// The type is worked out from downloadPath, so a missing source gives an empty path here.
		return MimeTypes.getMimeTypeUri(downloadPath)
	}

	override val galleryTimestamp: Long
	    get() {
		var date: Long = 0
		try {
			// Any parse failure, including a null created_time, is swallowed and leaves the
			// timestamp at 0.
			date = FacebookConfig.dateFormat.parse(created_time).time
		} catch (e: Exception) {
		}

		return date
	}

	override val galleryModifyTimestamp: Long
	    get() {
		var date: Long = 0
		try {
			// Behaves like galleryTimestamp, but reads updated_time.
			date = FacebookConfig.dateFormat.parse(updated_time).time
		} catch (e: Exception) {
		}

		return date
	}

	override fun isImageType(): Boolean {
		return true
	}

	override val galleryLowResPath: String?
	    get() {
		return images?.source()
	}

	override val downloadPath: String
	    get() {
		return source ?: ""
	}
}
