/*
 * Wraps one MediaStore image as a gallery item and exposes the constructor values through the
 * GalleryItem overrides. The uri serves as both the download path and the thumbnail path, and the
 * item always reports itself as an image. The gallery timestamp reads the mutable addedTime rather
 * than dateAdded, so replacing addedTime changes what callers see while dateAdded stays as loaded.
 */
package app.gallery5

import android.net.Uri
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType

/**
 * An image of the device's MediaStore. dateModify and dateAdded are in seconds, dateTaken in
 * milliseconds (0 when not recorded).
 */
class LocalMediaItem(
    val id: String,
    val uri: Uri,
    val dateModify: Long,
    val dateAdded: Long,
    val dateTaken: Long,
    val orientation: Int,
    val mimeType: String?,
    val displayName: String?,
    val width: Int,
    val height: Int,
    val data: String?,
    val size: Long,
    val bucketName: String
) : GalleryItem() {

    /** Seconds; a search may replace it with the taken time. */
    var addedTime: Long = dateAdded

    /**
     * Starts as dateTaken, so it is in milliseconds, unlike addedTime, and is 0 when no taken time
     * was recorded.
     */
    var takenTime: Long = dateTaken

    /**
     * Copies the pixel size into GalleryItem's own width and height when the item is built.
     */
    init {
        galleryWidth = width
        galleryHeight = height
    }

    override val galleryId: String
        get() = id

    /**
     * An image without a display name gets an empty name, never null.
     */
    override val galleryName: String
        get() = displayName ?: ""

    override val sourceType: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_LOCAL

    override val downloadPath: String
        get() = uri.toString()

    override val iconThumbnailPath: String
        get() = uri.toString()

    override fun isImageType(): Boolean = true

    override val gallerySize: Long
        get() = size

    override val galleryTimestamp: Long
        get() = addedTime

    override val galleryModifyTimestamp: Long
        get() = dateModify

    override val galleryMimeType: String?
        get() = mimeType

    override val galleryOrientation: Int
        get() = orientation
}
