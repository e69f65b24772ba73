/*
 * Binds a years album tile with its own layout and itemViewType 1. onCreateViewHolder sizes the
 * tile to one grid column when a positive parent width is given. convert loads the thumbnail with
 * Glide and sets the name. onClick forwards the item after the library's default handling.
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

class YearsAlbumItemProvider<T : GalleryItem> (
    private val parentWidthProvider: (() -> Int)?,
    val onItemClick: (T) -> Unit
) : BaseItemProvider<T>() {
    override fun convert(helper: BaseViewHolder, item: T) {
        val album = item as GalleryItem
        Glide.with(context)
            .load(album.iconThumbnailPath)
            .centerCrop()
            .placeholder(R.drawable.g_ic_default_image)
            .into(helper.getView<ImageView>(R.id.img_album))
        // Unlike AlbumItemProvider, an empty name is shown as is rather than replaced.
        helper.getView<AppCompatTextView>(R.id.tv_album).setText(album.galleryName)
    }

    override fun onClick(helper: BaseViewHolder, view: View, data: T, position: Int) {
        val galleryItem = data as GalleryItem
        super.onClick(helper, view, data, position)
        // The callback here is non-null, so every click is forwarded.
        onItemClick(galleryItem as T)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val itemView = parent.getItemView(R.layout.g_item_years_album)
        // A missing provider yields MATCH_PARENT, a negative constant, so the tile is left
        // unsized.
        val parentWidth = parentWidthProvider?.invoke() ?: ViewGroup.LayoutParams.MATCH_PARENT
        if (parentWidth > 0) {
            // The 48 dp total is subtracted from the parent width before it is divided among the
            // columns.
            val galleryThumbPadding = UiResources.getDp(48f).toInt()
            val columnCount = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
            val columnWidth = (parentWidth-galleryThumbPadding) / columnCount
            itemView.layoutParams = ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return BaseViewHolder(itemView)
    }

    override val layoutId: Int get() {
        return R.layout.g_item_years_album
    }

    override val itemViewType: Int get() {
        return 1
    }

}
