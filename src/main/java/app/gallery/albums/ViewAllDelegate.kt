package app.gallery.albums

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import itemadapter.a_2

/**
 * Static "view all" row with item view type 4. It looks the same for every item.
 */
class ViewAllDelegate<T : GalleryItem> : a_2<T>() {
    // Layout resource of the "view all" row
    override fun d(): Int = R.layout.g_item_albums_view_all

    // Item view type of the "view all" row
    override fun c(): Int = 4

    override fun a(helper: BaseViewHolder, item: T) {
        // The row is static; nothing to bind
    }
}
