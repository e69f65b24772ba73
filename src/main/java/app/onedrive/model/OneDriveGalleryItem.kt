/*
 * Adapts a OneDrive SDK Item into a GalleryItem. hasImageMimeType decides whether the item counts
 * as an image, and that check drives its dimensions, size and timestamps, which read as zero for
 * anything that is not an image. Width and height are cached at construction but can be
 * overwritten. The path and id values are read from the item on each access.
 */
package app.onedrive.model

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import config.FeatureFlags
import com.onedrive.sdk.extensions.Item

open class OneDriveGalleryItem(private val item: Item) : GalleryItem() {
    /**
     * The drive item this entry shows.
     */
    val driveItem: Item get() = item
    private val itemName = item.name ?: ""
    /**
     * Rebuilds the accepted type list on every call, so flag changes take effect immediately; an
     * item without a file facet has a null mime type and fails the check.
     */
    private fun hasImageMimeType(): Boolean {
        val mimeTypes = mutableListOf<String>()
        mimeTypes += "image/jpeg"
        mimeTypes += "image/jpg"
        mimeTypes += "image/heif"
        mimeTypes += "image/heic"
        if (!FeatureFlags.noPng) {
            mimeTypes += "image/png"
        }
        if (!FeatureFlags.noWebp) {
            mimeTypes += "image/webp"
        }
        return mimeTypes.toTypedArray().contains(item.file?.mimeType)
    }
    /**
     * Cached at construction; a set value of 0 or less makes the getter read the item's image
     * width again.
     */
    private var width: Int = if (hasImageMimeType()) { item.image?.width ?: 0 } else { 0 }
    final override var galleryWidth: Int
        get() {
            return if (width <= 0) {
                if (hasImageMimeType()) {
                    item.image?.width ?: 0
                } else 0
            } else width
        }
        set(value) { width = value }
    private var height: Int = if (hasImageMimeType()) { item.image?.height ?: 0 } else 0
    final override var galleryHeight: Int
        get() {
            return if (height <= 0) {
                if (hasImageMimeType()) {
                    item.image?.height ?: 0
                } else 0
            } else height
        }
        set(value) { height = value }
    final override val downloadPath: String get() = "https://www.cloud-media.example/onedrive_content?id=${item.id}"
    /**
     * Takes the large URL of the last thumbnail set on the current page; an empty page makes
     * last() throw, which yields "".
     */
    final override val iconThumbnailPath: String get() = try { item.thumbnails?.currentPage?.last()?.large?.url ?: "" } catch (e: Exception) { "" }
    /**
     * Falls back to the inherited defaultId when the item has no id.
     */
    final override val galleryId: String get() = item.id ?: defaultId
    override val galleryName: String get() = itemName
    final override val galleryMimeType: String? get() = item.file?.mimeType
    final override val galleryTimestamp: Long get() = if (isImageType()) { item.createdDateTime?.timeInMillis ?: 0 } else { 0 }
    final override val galleryLowResPath: String? get() = iconThumbnailPath
    final override val gallerySize: Long get() = if (isImageType()) { item.size ?: 0L } else { 0 }
    final override val galleryModifyTimestamp: Long get() = if (isImageType()) { item.lastModifiedDateTime?.timeInMillis ?: 0 } else { 0 }
    final override val sourceType: GallerySourceType get() = GallerySourceType.GALLERY_SOURCE_ONEDRIVE
    override fun isImageType(): Boolean = hasImageMimeType()
}
