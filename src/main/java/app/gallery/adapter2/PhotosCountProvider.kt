/*
 * Binds the count row, view type 1, as a localized singular or plural string.
 */
package app.gallery.adapter2

import com.chad.library.adapter.base.provider.BaseItemProvider

import androidx.appcompat.widget.AppCompatTextView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalrolix.fpuk.R
import app.gallery6.GalleryItem
import java.text.NumberFormat

class PhotosCountProvider<T : GalleryItem> : BaseItemProvider<T>() {

    override val itemViewType: Int get() = 1

    override val layoutId: Int get() = R.layout.g_item_photos_count

    override fun convert(helper: BaseViewHolder, item: T) {
        // Items that are not a PhotosCountItem show 0, which takes the plural string.
        val count = (item as? PhotosCountItem)?.count ?: 0
        helper.getView<AppCompatTextView>(R.id.tv_count).apply {
            text = when (count) {
                // Only exactly 1 uses the singular resource; the number is grouped for the default
                // locale, so 1234 shows as 1,234 in US English.
                1 -> this@PhotosCountProvider.context.getString(R.string.g_photo_count, NumberFormat.getInstance().format(count))
                else -> this@PhotosCountProvider.context.getString(R.string.g_photos_count, NumberFormat.getInstance().format(count))
            }
        }
    }
}
