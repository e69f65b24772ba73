/*
 * Maps a photo record onto the gallery item contract, deriving timestamp, MIME type, dimensions
 * and paths from nullable fields. Missing or unparseable values become 0, null or an empty string
 * rather than throwing. The source type falls back to jallator when the record carries none.
 */
package com.zalrolix.gallerylib.jallator.bean

import app.date.DateFormats
import app.gallery6.GallerySourceType
import app.gallery6.GalleryItem
import config.FeatureFlags

data class Photo(
    val bytes: Long?,
    val cart_id: String?,
    val date: String?,
    val height: Int?,
    val id: String?,
    val orientation: Int?,
    val photo: String?,
    val sizes: Sizes,
    val url: String?,
    val width: Int?,
    val photo_fmt: String?, // png, jpeg, etc
    val is_png: Boolean?,
    val source: GallerySourceType?,
    val highQuality: Boolean?,

) : GalleryItem() {

    // Equality and hashing are left to the base gallery item
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override val galleryId: String
        get() {
        return id ?: defaultId
    }

    override val galleryTimestamp: Long
        get() {
        // Picks a parser by the string's shape: no dash uses the undashed format, a T uses ISO,
        // and anything else uses date-time; a null date falls through to date-time, and any parse
        // failure yields 0.
        return try {
            when {
                date?.contains("-") == false -> {
                    DateFormats.undashedFormat
                }
                date?.contains("T") == true -> {
                    DateFormats.isoDateFormat
                }
                else -> {
                    DateFormats.dateTimeFormat
                }
            }.parse(date).time
        } catch (e: Exception) {
            0L
        }
    }

    override val galleryOrientation: Int
        get() {
        return orientation ?: 0
    }

    override val galleryMimeType: String?
        get() {
        // The candidate list is rebuilt on each read; png and webp are added only when their
        // feature flags allow them.
        val supportedMimeTypes = mutableListOf(
            "image/jpeg",
            "image/jpg",
            "image/heif",
            "image/heic",
        ).apply {
            if(!FeatureFlags.noPng) add("image/png")
            if(!FeatureFlags.noWebp) add("image/webp")
        }
        // Compares photo_fmt case-insensitively with each subtype, so "PNG" gives image/png when
        // png is allowed; an unlisted or null format yields null.
        return supportedMimeTypes.find { mimeType ->
            mimeType.split("/")[1].equals(photo_fmt, ignoreCase = true)
        }
    }

    override val gallerySize: Long
        get() {
        return 0L
    }

    override val galleryLowResPath: String?
        get() {
        return sizes.ms?.url
    }

    override val iconThumbnailPath: String
        get() {
        return sizes.s?.url ?: url ?: ""
    }

    override val downloadPath: String
        get() {
        return url ?: ""
    }

    override fun isImageType(): Boolean {
        return true
    }

    override val sourceType: GallerySourceType
        get() {
        return source ?: GallerySourceType.GALLERY_SOURCE_JALLATOR
    }

    /**
     * Starts from height; if a zero or negative value is later assigned, the getter falls back to
     * height again.
     */
    override var galleryHeight: Int = height ?: 0
        get() {
            return field.let { if(it <= 0) height ?: 0 else it }
        }

    override var galleryWidth: Int = width ?: 0
        get() {
            return field.let { if(it <= 0) width ?: 0 else it }
        }
}
