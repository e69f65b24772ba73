package app.gallery.adapter2

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem

class UnknownItemProvider<T : GalleryItem> : r6.a_2<T>() {

    /**
     * -1 matches BaseGalleryAdapter's fallback when an item's type cannot be resolved.
     */
    override fun c(): Int = -1

    override fun d(): Int = R.layout.g_item_unknown

    override fun a(helper: BaseViewHolder, item: T) {
        // Unknown items only show the placeholder layout
    }
}
