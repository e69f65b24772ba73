/*
 * Binds one album tile. onCreateViewHolder inflates the tile and, when a positive parent width is
 * supplied, fixes its width to one grid column. convert then loads the thumbnail with Glide and
 * fills in the name. onClick runs the library's default click handling before passing the item to
 * the optional callback. The itemViewType of 0 is the key a multi adapter uses to route items
 * here.
 */
package app.gallery.albums

import com.chad.library.adapter.base.provider.BaseItemProvider

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import app.activity.tracker.GalleryManager
import app.view2.getItemView
import app.gallery7.UiResources

class AlbumItemProvider<T : GalleryItem> (
    private val parentWidthProvider: (() -> Int)?,
    val onItemClick: ((T) -> Unit)?
) : BaseItemProvider<T>() {

    override fun convert(helper: BaseViewHolder, item: T) {
        val album = item as GalleryItem
        Glide.with(context)
            .load(album.iconThumbnailPath)
            .centerCrop()
            .placeholder(R.drawable.g_ic_default_image)
            .into(helper.getView<ImageView>(R.id.img_album))
        helper.getView<AppCompatTextView>(R.id.tv_album).apply {
            val albumName = album.galleryName
            // An empty name shows the untitled-album string instead of a blank label.
            text = if (albumName.isNotEmpty()) {
                albumName
            } else {
                UiResources.resToString(R.string.g_untitled_album)
            }
        }
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        val galleryItem = data as GalleryItem
        super.onClick(helper, view, data, position)
        onItemClick?.invoke(galleryItem as T)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = parent.getItemView(R.layout.g_item_album)
        // With no provider the width falls back to MATCH_PARENT, a negative constant, so the fixed
        // column width is skipped.
        val parentWidth = parentWidthProvider?.invoke() ?: ViewGroup.LayoutParams.MATCH_PARENT
        if (parentWidth > 0) {
            val galleryThumbPadding = UiResources.getDp(48f).toInt()
            val columnCount = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
            // Integer division truncates. For example, a parent 1080 px wide with 48 dp at density
            // 3 (144 px) and three columns gives (1080-144)/3 = 312 px.
            val columnWidth = (parentWidth-galleryThumbPadding) / columnCount
            itemView.layoutParams = ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return BaseViewHolder(itemView)
    }

    override val layoutId: Int get() {
        return R.layout.g_item_album
    }

    override val itemViewType: Int get() {
        return 0
    }

}
