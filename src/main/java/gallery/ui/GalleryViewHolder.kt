/*
 * Holds an inflated selected-item binding so GalleryListAdapter can reach each row's views.
 */
package gallery.ui

import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.SelectedGalleryItemBinding

class GalleryViewHolder(val binding: SelectedGalleryItemBinding) :
    RecyclerView.ViewHolder(binding.root) {
    companion object {
        const val VIEW_TYPE = 0
    }
}
