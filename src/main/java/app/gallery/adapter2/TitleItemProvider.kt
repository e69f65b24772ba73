/*
 * Binds a section header, view type 0: the title, a select-all or deselect-all toggle shown only
 * in multi-select mode, a highlight marker and a divider. Each view is set in every branch, so
 * recycled headers carry no state from earlier items.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.provider.BaseItemProvider

import com.viewpagerindicator.GalleryFlags
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.events.GalleryPageStateManager
import app.gallery6.GalleryItem
import app.gallery6.SimpleGalleryItem
import app.gallery7.UiResources
import java.text.NumberFormat

class TitleItemProvider<T : GalleryItem> : BaseItemProvider<T>() {

    override val itemViewType: Int get() = 0

    override val layoutId: Int get() = R.layout.g_item_photos_title

    private val numberFormat: NumberFormat = NumberFormat.getInstance()

    override fun convert(helper: BaseViewHolder, item: T) {
        helper.getView<TextView>(R.id.tv_title).apply {
            text = item.galleryName
            // Bottom padding is 12dp while GalleryPageStateManager.isFirstRun is true, and 0
            // otherwise.
            val paddingBottomValue = UiResources.dp2px(12f).takeIf { GalleryPageStateManager.isFirstRun } ?: 0
            setPadding(paddingLeft, paddingTop, paddingRight, paddingBottomValue)
        }
        helper.getView<TextView>(R.id.tv_select_all).apply {
            if (GalleryFlags.multiSelect) {
                visibility = View.VISIBLE
                // A selected SimpleGalleryItem offers deselect-all; any other item offers
                // select-all.
                val selectedItem = (item as? SimpleGalleryItem)
                if (selectedItem?.selected == true) {
                    text = this@TitleItemProvider.context.getString(R.string.g_photos_deselect_all)
                } else {
                    // A positive index is appended in locale format, so 25 gives the select-all
                    // text followed by 25; zero, or an item that is not a SimpleGalleryItem, shows
                    // the text alone.
                    val count = (item as? SimpleGalleryItem)?.index ?: 0
                    val sourceText = this@TitleItemProvider.context.getString(R.string.g_photos_select_all)
                    text = when {
                        count > 0 -> "$sourceText ${numberFormat.format(count)}"
                        else -> sourceText
                    }
                }
            } else {
                visibility = View.GONE
            }
        }
        (item as? SimpleGalleryItem).let {
            helper.getView<View>(R.id.brand_view).visibility = if (it?.highlighted == true) View.VISIBLE else View.GONE
        }
        // The header at adapter position 0 has no divider.
        helper.getView<View>(R.id.divider).visibility = if (helper.adapterPosition != 0) View.VISIBLE else View.GONE

    }
}
