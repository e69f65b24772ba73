/*
 * Binds section title rows, view type 2, in the album lists. It sets the title text from the
 * item's name and decides whether a divider and a "view all" link appear. The private helpers
 * decide this by item class and type: folder and album title types are checked against fixed
 * lists, and any other item shows neither the divider nor the link.
 */
package app.gallery.albums

import com.chad.library.adapter.base.provider.BaseItemProvider

import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import com.zalrolix.gallerylib.googlephoto.bean.Album
import com.zalrolix.gallerylib.googlephoto.bean.AlbumType
import app.gallery5.GalleryFolder
import app.gallery6.GalleryItem

class AlbumTitleDelegate<T : GalleryItem>(private val hideSection: Boolean) : BaseItemProvider<T>() {
    // Layout resource of the title row
    override val layoutId: Int get() = R.layout.g_item_albums_title

    // Item view type of the title row
    override val itemViewType: Int get() = 2

    override fun convert(helper: BaseViewHolder, item: T) {
        helper.getView<AppCompatTextView>(R.id.tv_title).text = item.galleryName
        // When sections are hidden, both the divider and the link are hidden, whatever the item
        // type.
        if (hideSection) {
            helper.getView<View>(R.id.divider).isVisible = false
            helper.getView<View>(R.id.tv_view_all).isVisible = false
        } else {
            // The first row in the list never gets a divider, since nothing sits above it.
            if (helper.adapterPosition == 0) {
                helper.getView<View>(R.id.divider).isVisible = false
            } else {
                // Other rows get a divider only for the title types that showDivider lists.
                helper.getView<View>(R.id.divider).isVisible = showDivider(item)
            }
            // The link is shown only for the title types that showViewAll lists, a smaller set
            // than the divider list.
            helper.getView<View>(R.id.tv_view_all).isVisible = showViewAll(item)
        }
    }
}

// Section titles that get a divider above them
private fun showDivider(item: GalleryItem): Boolean = when (item) {
    is GalleryFolder -> item.type in listOf(
        GalleryFolder.FolderType.DATE_TITLE,
        GalleryFolder.FolderType.BY_YEARS_TITLE,
        GalleryFolder.FolderType.BY_FOLDERS_TITLE,
        GalleryFolder.FolderType.BY_DEVICES_TITLE
    )
    is Album -> item.type in listOf(
        AlbumType.ALBUM_TYPE_YEARS_TITLE,
        AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_CATEGORIES_TITLE,
        AlbumType.ALBUM_TYPE_OTHER_TITLE
    )
    else -> false
}

// Section titles that offer a "view all" link
private fun showViewAll(item: GalleryItem): Boolean = when (item) {
    is GalleryFolder -> item.type in listOf(
        GalleryFolder.FolderType.DATE_TITLE,
        GalleryFolder.FolderType.BY_FOLDERS_TITLE
    )
    is Album -> item.type in listOf(
        AlbumType.ALBUM_TYPE_YEARS_TITLE,
        AlbumType.ALBUM_TYPE_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_SHARED_ALBUMS_TITLE,
        AlbumType.ALBUM_TYPE_CATEGORIES_TITLE
    )
    else -> false
}
