/*
 * Adapts a Google Drive File to GalleryItem by reading ids, thumbnail links, sizes, timestamps and
 * orientation from the file's metadata. Whether the file counts as an image is decided once, at
 * construction, by checking its mime type against a list that FeatureFlags can widen. Timestamps,
 * size and orientation come from the file only for images; other files report 0. Width and height
 * are also taken from metadata at construction, swapped for odd rotations. The setters can
 * override them, and the getters recompute whenever the stored value is not positive.
 */
package app.drive.gallery

import config.FeatureFlags
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import com.google.api.services.drive.model.File

open class DriveGalleryItem(val file: File) : GalleryItem()
{
    final override fun equals(other: Any?): Boolean
    {
        return super.equals(other)
    }

    final override val downloadPath: String
        get() {
        return "https://www.debug.example/googledrive_content?fileid=${file.id}"
    }

    final override val galleryId: String
        get() {
        // defaultId is used when the file has no id.
        return file.id ?: defaultId
    }

    final override val galleryLowResPath: String
        get() {
        return getLargeThumbnailUrl()
    }

    final override val galleryMimeType: String?
        get() {
        return file.mimeType
    }

    final override val galleryModifyTimestamp: Long
        get() {
        // modifiedTime is a Google DateTime, and its value is in milliseconds.
        return if (isImageType()) file.modifiedTime?.value ?: 0 else 0
    }

    override val galleryName: String
        get() {
        return name
    }

    final override val galleryOrientation: Int
        get() {
        return if (isImageType()) file.imageMediaMetadata?.rotation ?: 0 else 0
    }

    final override val gallerySize: Long
        get() {
        return if (isImageType()) file.size.toLong() else 0
    }

    final override val galleryTimestamp: Long
        get() {
        return if (isImageType()) file.createdTime?.value ?: 0 else 0
    }

    override val iconThumbnailPath: String
        get() {
        return file.thumbnailLink ?: ""
    }

    final override val sourceType: GallerySourceType
        get() {
        return GallerySourceType.GALLERY_SOURCE_GOOGLE_DRIVE
    }

    override fun isImageType(): Boolean
    {
        return imageType
    }

    /**
     * A stored height of 0 or below makes the getter fall back to metadata, so setting 0 restores
     * the computed value.
     */
    final override var galleryHeight: Int
        get() = if (height <= 0) computeHeight() else height
        set(value) { this.height = value }

    final override var galleryWidth: Int
        get() = if (width <= 0) computeWidth() else width
        set(value) { this.width = value }

    var marked: Boolean = false

    val imageType: Boolean = hasImageMimeType()

    val name: String = file.name ?: ""

    var width: Int = computeWidth()

    var height: Int = computeHeight()

    fun computeHeight(): Int
    {
        var result = 0

        if (hasImageMimeType())
        {
            val rotation = file.imageMediaMetadata?.rotation ?: 0

            // An odd rotation swaps the metadata sides. For example, a 4000x3000 image with
            // rotation 1 gives height 4000, and computeWidth gives 3000.
            if ((rotation % 2) == 1)
            {
                result = file.imageMediaMetadata?.width ?: 0
            }
            else
            {
                result = file.imageMediaMetadata?.height ?: 0
            }
        }

        return result
    }

    fun computeWidth(): Int
    {
        var result = 0

        if (hasImageMimeType())
        {
            val rotation = file.imageMediaMetadata?.rotation ?: 0

            if ((rotation % 2) == 1)
            {
                result = file.imageMediaMetadata?.height ?: 0
            }
            else
            {
                result = file.imageMediaMetadata?.width ?: 0
            }
        }

        return result
    }

    fun getLargeThumbnailUrl(): String
    {
        var url = file.thumbnailLink ?: ""

        // Swap the small size suffix of the thumbnail link for a larger one
        if (url.endsWith("s220"))
        {
            try
            {
                // lastIndexOf finds the final "s220", so an earlier occurrence in the link is
                // kept.
                val trim = url.substring(0, url.lastIndexOf("s220"))
                url = trim + "s640"
            }
            catch (ex: Exception)
            {
            }
        }

        // A link not ending in "s220" is returned unchanged, and a missing link becomes an empty
        // string.
        return url
    }

    fun hasImageMimeType(): Boolean
    {
        // The list is rebuilt on every call, but imageType keeps the answer from construction.
        val allowedMimeTypes = mutableListOf("image/jpeg", "image/jpg", "image/heif", "image/heic")

        if (!FeatureFlags.noPng)
        {
            allowedMimeTypes.add("image/png")
        }
        if (!FeatureFlags.noWebp)
        {
            allowedMimeTypes.add("image/webp")
        }

        // A null mime type matches nothing, so the file is not treated as an image.
        return allowedMimeTypes.contains(file.mimeType)
    }
}
