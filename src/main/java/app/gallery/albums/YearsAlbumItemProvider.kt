package app.gallery.albums

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import app.activity.tracker.GalleryManager
import itemadapter.a_2
import app.view2.getItemView
import app.gallery7.UiResources

/**
 * Column width is worked out once, when a view holder is created, from the parent width at that
 * moment.
 */
class YearsAlbumItemProvider<T : GalleryItem> (
    private val parentWidthProvider: (() -> Int)?,
    val onItemClick: (T) -> Unit
) : a_2() {
    override fun a(helper: BaseViewHolder, item: Any) {
        val album = item as GalleryItem
        Glide.with(b())
            .load(album.iconThumbnailPath)
            .c()
            .u(R.drawable.g_ic_default_image)
            .into(helper.getView<ImageView>(R.id.img_album))
        helper.getView<AppCompatTextView>(R.id.tv_album).setText(album.galleryName)
    }

    override fun e(helper: BaseViewHolder, view: View, data: Any, position: Int) {
        val galleryItem = data as GalleryItem
        super.e(helper, view, galleryItem, position)
        // The cast to T is not checked at runtime because generic types are erased.
        onItemClick(galleryItem as T)
    }

    override fun f(parent: ViewGroup): BaseViewHolder {
        val itemView = parent.getItemView(R.layout.g_item_years_album)
        // Without a provider the fallback is MATCH_PARENT (-1), so the test below fails and the
        // inflated layout params are kept.
        val parentWidth = parentWidthProvider?.invoke() ?: ViewGroup.LayoutParams.MATCH_PARENT
        if (parentWidth > 0) {
            val galleryThumbPadding = UiResources.getDp(48f).toInt()
            val columnCount = GalleryManager.context.resources.getInteger(R.integer.g_album_column_count)
            // Integer division drops the remainder: 1080 px wide, 144 px padding and 3 columns
            // give (1080 - 144) / 3 = 312 px.
            val columnWidth = (parentWidth-galleryThumbPadding) / columnCount
            itemView.layoutParams = ViewGroup.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        return BaseViewHolder(itemView)
    }

    override fun d(): Int {
        return R.layout.g_item_years_album
    }

    override fun c(): Int {
        // Returns 1, where AlbumItemProvider returns 0.
        return 1
    }

}
