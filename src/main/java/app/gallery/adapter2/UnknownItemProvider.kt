/*
 * Provider for view type -1, which BaseGalleryAdapter returns when an item's type can't be
 * resolved; it inflates g_item_unknown and binds nothing.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.provider.BaseItemProvider

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem

class UnknownItemProvider<T : GalleryItem> : BaseItemProvider<T>() {

    override val itemViewType: Int get() = -1

    override val layoutId: Int get() = R.layout.g_item_unknown

    override fun convert(helper: BaseViewHolder, item: T) {
        // Unknown items only show the placeholder layout
    }
}
