/*
 * Lists selected gallery items, binding each row with its image, a "position of total" indicator
 * and a delete button that reports to onDeleteClick. Items are diffed by equality, and every list
 * change rebinds all rows so each total stays current.
 */
package gallery.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.click2.ActionClickListener
import app.gallery6.GalleryItem
import app.ui.binding.SelectedGalleryItemBinding
import com.bumptech.glide.Glide
import com.zalrolix.fpuk.R
import java.text.NumberFormat

class GalleryListAdapter : ListAdapter<GalleryItem, GalleryViewHolder>(DIFF_CALLBACK) {

    /**
     * This is set by the owner; while it is null, delete taps do nothing.
     */
    var onDeleteClick: ((GalleryItem) -> Unit)? = null

    override fun onBindViewHolder(holder: GalleryViewHolder, position: Int) {
        val gallery = getItem(position)
        // itemCount reflects the current list, so the indicator's total matches what is shown.
        val total = itemCount
        // Looks up the current delete callback at click time
        val deleteClick: (GalleryItem) -> Unit = { onDeleteClick?.invoke(gallery) }
        holder.binding.let {
            // Glide shows the placeholder while loading, and a new load into the same view
            // replaces the earlier request when the holder is reused.
            Glide.with(it.ivGallery).load(gallery.downloadPath)
                .placeholder(R.drawable.g_ic_default_image).into(it.ivGallery)
            // Numbers are one-based and formatted for the default locale: the first of 5 items
            // shows 1 and 5.
            it.tvGalleryIndicator.text = it.tvGalleryIndicator.context.getString(
                R.string.g_selected_gallery_indicator,
                NumberFormat.getInstance().format(position + 1),
                NumberFormat.getInstance().format(total)
            )
            it.btnDelete.setOnClickListener(ActionClickListener(2, deleteClick, gallery))
        }
    }

    override fun onCurrentListChanged(previousList: MutableList<GalleryItem>, currentList: MutableList<GalleryItem>) {
        // Every indicator shows its position and the total, so the items that stay are rebound too.
        notifyItemRangeChanged(0, currentList.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryViewHolder {
        return GalleryViewHolder(
            SelectedGalleryItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<GalleryItem>() {

            override fun areItemsTheSame(
                oldItem: GalleryItem, newItem: GalleryItem
            ): Boolean {
                // Both checks use equals, so an item whose fields change is treated as removed and
                // re-added rather than updated in place.
                return oldItem == newItem
            }
            override fun areContentsTheSame(
                oldItem: GalleryItem, newItem: GalleryItem
            ): Boolean {
                return oldItem == newItem
            }
        }
    }
}
