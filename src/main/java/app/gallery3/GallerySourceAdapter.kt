/*
 * Binds gallery sources into a list where each row shows its icon and only the selected row shows
 * its title. Selection is stored on the items; setSelectedIndex selects at most one and redraws
 * all rows.
 */
package app.gallery3

import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import app.gallery6.GallerySource
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R

class GallerySourceAdapter(list: MutableList<GallerySource>) :
    BaseQuickAdapter<GallerySource, BaseViewHolder>(R.layout.g_item_gallery_source, list) {

    override fun convert(holder: BaseViewHolder, item: GallerySource) {
        holder.itemView.isSelected = item.isSelected
        holder.getView<AppCompatImageView>(R.id.img_type).setImageResource(item.icon)
        holder.getView<AppCompatTextView>(R.id.tv_type).apply {
            text = item.title
            visibility = if (item.isSelected) View.VISIBLE else View.GONE
        }
    }

    /**
     * An index outside the list, such as -1, leaves every item unselected; exceptions here are
     * swallowed.
     */
    fun setSelectedIndex(index: Int) {
        try {
            data.forEachIndexed { i, item ->
                item.isSelected = index == i
            }
            notifyDataSetChanged()
        } catch (e: Exception) {
        }
    }
}
