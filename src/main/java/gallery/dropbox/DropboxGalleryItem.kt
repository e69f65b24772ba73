/*
 * Wraps a Dropbox Metadata entry as a GalleryItem, deriving id, size, timestamp, mime type and
 * pixel dimensions from it and building query URLs for preview, thumbnail and download. Size,
 * timestamp, dimensions and the image check only carry real values for FileMetadata; other entries
 * yield zero or false. Width and height are read once at construction and can be overwritten
 * through their setters.
 */
package gallery.dropbox

import com.dropbox.core.v2.files.FileMetadata
import com.dropbox.core.v2.files.FolderMetadata
import com.dropbox.core.v2.files.Metadata
import config.FeatureFlags
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import java.net.URLEncoder

open class DropboxGalleryItem(
    val metadata: Metadata
) : GalleryItem() {

    override var flagged: Boolean = false

    val name: String = metadata.name ?: ""

    /**
     * Filled at construction from the media info; zero means unknown, so the getters below
     * recompute.
     */
    private var cachedWidth: Int = computeWidth()
    private var cachedHeight: Int = computeHeight()

    final override val galleryId: String
        get() {
        // Entries that are neither files nor folders have no id here and use the inherited
        // defaultId.
        return when (metadata) {
            is FileMetadata -> metadata.id
            is FolderMetadata -> metadata.id
            else -> defaultId
        }
    }

    override val galleryName: String get() = name

    final override val gallerySize: Long
        get() {
        return if (metadata is FileMetadata) metadata.size else 0L
    }

    final override val galleryMimeType: String?
        get() {
        val extensions = mutableListOf(
            "image/jpeg",
            "image/jpg",
            "image/heif",
            "image/heic"
        )

        if (!FeatureFlags.noPng) {
            extensions.add("image/png")
        }

        if (!FeatureFlags.noWebp) {
            extensions.add("image/webp")
        }

        // Compares the name's ending with each subtype in list order, e.g. "photo.JPG" skips
        // "jpeg" and returns "image/jpg"; no match yields null.
        return extensions.firstOrNull { item ->
            metadata.name.endsWith(item.split("/")[1], ignoreCase = true)
        }
    }

    final override val galleryTimestamp: Long
        get() {
        return if (metadata is FileMetadata) {
            metadata.clientModified.time
        } else {
            0L
        }
    }

    /**
     * A set value above zero sticks; zero or negative makes each read recompute from metadata.
     */
    final override var galleryWidth: Int
        get() = if (cachedWidth > 0) cachedWidth else computeWidth()
        set(value) { cachedWidth = value }

    final override var galleryHeight: Int
        get() = if (cachedHeight > 0) cachedHeight else computeHeight()
        set(value) { cachedHeight = value }

    override fun isImageType(): Boolean {
        return metadata is FileMetadata
    }

    final override val sourceType: GallerySourceType
        get() {
        return GallerySourceType.GALLERY_SOURCE_DROPBOX
    }

    final override val galleryLowResPath: String
        get() {
        return buildPreviewPath()
    }

    final override val downloadPath: String
        get() {
        return "https://www.gallery.example/dropbox_content?path=${encodeQuery(metadata.pathLower)}&rev=${(metadata as FileMetadata).rev}"
    }

    override val iconThumbnailPath: String
        get() {
        return if (isImageType()) {
            "https://www.gallery.example/dropbox_thumbnails?path=${encodeQuery(metadata.pathLower)}&rev=${(metadata as FileMetadata).rev}"
        } else {
            ""
        }
    }

    protected fun buildPreviewPath(): String {
        val fileName: String = metadata.name
        // Keeps the text after the last slash; with no slash lastIndexOf gives -1, so the whole
        // name is used.
        val shortName = fileName.substring(fileName.lastIndexOf("/") + 1)
        return "https://www.gallery.example/dropbox_preview?path=${encodeQuery(metadata.pathLower)}&rev=${(metadata as FileMetadata).rev}&name=${encodeQuery(shortName)}"
    }

    private fun computeWidth(): Int {
        if (metadata is FileMetadata) {
            try {
                // Any failure while reading the media info is swallowed and reported as width
                // zero, like missing info.
                return metadata.mediaInfo?.metadataValue?.dimensions?.width?.toInt() ?: 0
            } catch (e: Exception) {
            }
        }
        return 0
    }

    private fun encodeQuery(value: String?): String {
        // Encodes as form data in UTF-8, so spaces become plus signs.
        return URLEncoder.encode(value.toString(), "UTF-8")
    }

    private fun computeHeight(): Int {
        if (metadata is FileMetadata) {
            try {
                return metadata.mediaInfo?.metadataValue?.dimensions?.height?.toInt() ?: 0
            } catch (e: Exception) {
            }
        }
        return 0
    }
}
