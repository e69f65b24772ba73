package com.zalrolix.gallerylib.facebook.bean

import social.facebook.FacebookConfig
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import imagesource.mediumSource
import imagesource.source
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
	private var galleryWidth: Int = width ?:0
	private var galleryHeight: Int = height ?:0

	/**
	 * Equality and hash defer to GalleryItem instead of the data-class comparison of fields.
	 */
	override fun equals(other: Any?): Boolean {
		return super.equals(other)
	}

	override fun hashCode(): Int {
		return super.hashCode()
	}

	override fun getSourceType(): GallerySourceType {
		return GallerySourceType.GALLERY_SOURCE_FACEBOOK
	}

	override fun getGalleryId(): String {
		return id ?: getDefaultId()
	}

	override fun getGalleryName(): String {
		return name ?: ""
	}

	override fun getGalleryHeight():Int {
		// A positive display height set through setGalleryHeight wins; otherwise the original
		// height, or 0 when unknown.
		return if(galleryHeight > 0) galleryHeight else height ?: 0;
	}

	override fun getGalleryWidth():Int {
		return if(galleryWidth > 0) galleryWidth else width ?: 0;
	}

	override fun setGalleryHeight(value:Int) {
		galleryHeight = value;
	}

	override fun setGalleryWidth(value:Int) {
		galleryWidth = value;
	}

	override fun getIconThumbnailPath(): String {
		// Prefers the medium image source, then picture, then an empty string.
		return images?.mediumSource() ?: picture ?: ""
	}

	override fun getGalleryMimeType(): String? {
		return MimeTypes.getMimeTypeUri(getDownloadPath())
	}

	override fun getGalleryTimestamp(): Long {
		var date: Long = 0
		// A null or unparsable created_time leaves the timestamp at 0 rather than throwing.
		try {
			date = FacebookConfig.dateFormat.parse(created_time).time
		} catch (e: Exception) {
		}

		return date
	}

	override fun getGalleryModifyTimestamp(): Long {
		var date: Long = 0
		try {
			date = FacebookConfig.dateFormat.parse(updated_time).time
		} catch (e: Exception) {
		}

		return date
	}

	override fun isImageType(): Boolean {
		return true
	}

	override fun getGalleryLowResPath(): String? {
		return images?.source()
	}

	override fun getDownloadPath(): String {
		return source ?: ""
	}
}
