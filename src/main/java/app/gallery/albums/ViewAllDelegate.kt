package app.gallery.albums

import com.chad.library.adapter.base.provider.BaseItemProvider

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem

/**
 * Static "view all" row with item view type 4. It looks the same for every item.
 */
class ViewAllDelegate<T : GalleryItem> : BaseItemProvider<T>() {
    // Layout resource of the "view all" row
    override val layoutId: Int get() = R.layout.g_item_albums_view_all

    // Item view type of the "view all" row
    override val itemViewType: Int get() = 4

    override fun convert(helper: BaseViewHolder, item: T) {
        // The row is static; nothing to bind
    }
}
