/*
 * Album adapts a Google Photos album record, whose fields may all be null, to the GalleryItem
 * contract. It does this by turning nulls into usable values: the id falls back to defaultId, and
 * the name and thumbnail fall back to the empty string. An album always reports itself as
 * non-image, with nothing to download. The companion holds fixed album id constants and display
 * names that are looked up as resources.
 */
package com.zalrolix.gallerylib.googlephoto.bean

import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery7.UiResources

/**
 * Only coverPhotoBaseUrl and type can change after construction; type defaults to ALBUM_TYPE_ALBUM
 * and albums to an empty list.
 */
data class Album(
    var coverPhotoBaseUrl: String?,
    val coverPhotoMediaItemId: String?,
    val id: String?,
    val mediaItemsCount: Int?,
    val productUrl: String?,
    val title: String?,

    var type: AlbumType = AlbumType.ALBUM_TYPE_ALBUM,

    val albums: List<Album> = emptyList(),
) : GalleryItem() {

    /**
     * Always false, whatever the fields hold.
     */
    override fun isImageType(): Boolean {
        return false
    }

    /**
     * An album has no download path, so the getter always returns the empty string.
     */
    override val downloadPath: String
        get() {
        return ""
    }

    /**
     * A null id falls back to the inherited defaultId, so galleryId is never null.
     */
    override val galleryId: String get() =  id ?: defaultId

    /**
     * A null title or null cover URL becomes the empty string, not null.
     */
    override val galleryName: String get() = title ?: ""

    override val iconThumbnailPath: String get() = coverPhotoBaseUrl ?: ""

    override val sourceType: GallerySourceType get() = GallerySourceType.GALLERY_SOURCE_GOOGLE_PHOTOS

    // Equality and hash come from the base gallery item, not from the album fields.
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    companion object {
        const val ALBUM_ALL_PHOTOS_ID = "GooglePhotoAll"
        const val ALBUM_FAVORITES_ID = "GooglePhotoFavorites"
        const val ALBUM_YEAR_ID = "GooglePhotosYearAlbum"
        const val ALBUM_MONTH_ID = "GooglePhotosMonthAlbum"
        const val ALBUM_CATEGORY_ID = "GooglePhotosCategoryAlbum"

        /**
         * Each name getter calls UiResources.resToString on every read instead of caching the text
         * once.
         */
        val NAME_YEARS: String get() = UiResources.resToString(R.string.g_album_years)
        val NAME_SHARED_ALBUMS: String get() = UiResources.resToString(R.string.g_album_shared_albums)
        val NAME_MY_ALBUMS: String get() = UiResources.resToString(R.string.g_album_my_albums)
        val NAME_OTHER: String get() = UiResources.resToString(R.string.g_album_other)
        val NAME_CATEGORIES: String get() = UiResources.resToString(R.string.g_album_categories)

        val NAME_FAVORITES: String get() = UiResources.resToString(R.string.g_album_favorites)
        val NAME_ALL_PHOTOS: String get() = UiResources.resToString(R.string.g_album_all_photos)
    }
}
