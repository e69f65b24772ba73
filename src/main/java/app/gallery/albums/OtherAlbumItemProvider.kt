/*
 * Renders an entry for a special album as an icon and a name, routed here by itemViewType 5.
 * getIconRes picks the icon for local folders and Google Photos albums of the "other" type.
 * Folders are matched by exact relative path against three known paths. Albums are matched by
 * their content category tag against five categories.
 */
package app.gallery.albums

import com.chad.library.adapter.base.provider.BaseItemProvider

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import com.zalrolix.gallerylib.googlephoto.bean.ContentCategory
import app.gallery5.GalleryFolder
import app.gallery6.GalleryItem

class OtherAlbumItemProvider<T : GalleryItem> : BaseItemProvider<T>() {

    override fun convert(helper: BaseViewHolder, item: T) {
        val galleryItem = item as GalleryItem
        helper.getView<AppCompatImageView>(R.id.img_album_icon).setImageResource(getIconRes(galleryItem))
        // The name is shown as given, with no fallback for an empty one.
        helper.getView<AppCompatTextView>(R.id.tv_album_name).setText(galleryItem.galleryName)
    }

    override val layoutId: Int get() {
        return R.layout.g_item_album_other
    }

    override val itemViewType: Int get() {
        return 5
    }

    /**
     * Returns 0 when no icon applies. This includes an other-type folder with an unknown path,
     * which returns from the first branch without reaching the album check.
     */
    private fun getIconRes(galleryItem: GalleryItem): Int {
        if (galleryItem is GalleryFolder && galleryItem.type == GalleryFolder.FolderType.FOLDER_TYPE_OTHER) {
            val galleryFolderPath = galleryItem.relativePath
            return when {
                galleryFolderPath == GalleryFolder.SCREENSHOTS_PATH -> R.drawable.g_screenshots_icon
                galleryFolderPath == GalleryFolder.DOWNLOADS_PATH -> R.drawable.g_downloads_icon
                galleryFolderPath == GalleryFolder.DOCUMENTS_PATH -> R.drawable.g_documents_icon
                else -> 0
            }
        }
        if (galleryItem is Album && galleryItem.type == AlbumType.ALBUM_TYPE_OTHER) {
            return when(galleryItem.tag) {
                ContentCategory.SELFIES -> R.drawable.g_category_selfies_icon
                ContentCategory.SCREENSHOTS -> R.drawable.g_category_screenshots_icon
                ContentCategory.DOCUMENTS -> R.drawable.g_category_documents_icon
                ContentCategory.RECEIPTS -> R.drawable.g_category_receipts_icon
                ContentCategory.WHITEBOARDS -> R.drawable.g_category_whiteboard_icon
                else -> 0
            }
        }
        return 0
    }

}
