package app.gallery5

import android.net.Uri
import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType

/**
 * A row of the local albums list: a folder of images (name, count, cover uri), a section title, or
 * a list of folders, as type says.
 */
class GalleryFolder(
    var name: String = "",
    var count: Int = 0,
    var uri: Uri? = null,
    var bucketId: String? = null,
    var parentPath: String? = null,
    var relativePath: String? = null,
    var type: FolderType = FolderType.FOLDER_TYPE_ALBUM,
    var folders: List<GalleryFolder>? = null
) : GalleryItem() {

    /**
     * The local albums page (app.album.FolderItemType) picks each row's view type by these
     * positions: album cells 0-1, section titles 2, 6 and 8, other albums 9, the years list 10 and
     * "view all" 11; the rest are album cells.
     */
    enum class FolderType {
        FOLDER_TYPE_ALL,
        FOLDER_TYPE_CAMERA,
        FOLDER_TYPE_ALBUMS_TITLE,
        FOLDER_TYPE_ALBUM,
        FOLDER_TYPE_YEAR,
        FOLDER_TYPE_MONTH,
        FOLDER_TYPE_YEARS_TITLE,
        FOLDER_TYPE_YEAR_GROUP,
        FOLDER_TYPE_OTHER_TITLE,
        FOLDER_TYPE_OTHER,
        FOLDER_TYPE_LIST,
        FOLDER_TYPE_VIEW_ALL,
        DATE_TITLE,
        BY_FOLDERS_TITLE,
        BY_YEARS_TITLE,
        BY_DEVICES_TITLE
    }

    companion object {
        /** MediaStore relative paths of the fixed folders. */
        const val CAMERA_PATH = "DCIM/Camera/"
        const val SCREENSHOTS_PATH = "Pictures/Screenshots/"
        const val DOWNLOADS_PATH = "Download/"
        const val DOCUMENTS_PATH = "Documents/"
    }

    override val galleryId: String
        get() = bucketId ?: defaultId

    override val galleryName: String
        get() = name

    override val sourceType: GallerySourceType
        get() = GallerySourceType.GALLERY_SOURCE_LOCAL

    override val downloadPath: String
        get() = uri?.toString() ?: ""

    override val iconThumbnailPath: String
        get() = uri?.toString() ?: ""

    override fun isImageType(): Boolean = false
}
