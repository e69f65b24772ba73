package app.gallery.albums

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R

/**
 * The tab strip above a tabbed gallery page: one tag per item, the one equal to selectedTag shown
 * selected.
 */
class AlbumTagAdapter<T : NamedItem> : BaseQuickAdapter<T, BaseViewHolder>(R.layout.g_item_album_tag) {

    var selectedTag: T? = null

    override fun convert(holder: BaseViewHolder, item: T) {
        holder.setText(R.id.tv_tag, item.displayName)
        holder.getView<android.view.View>(R.id.tv_tag).isSelected = item == selectedTag
    }
}
