/*
 * RecyclerView holder whose item view is the binding's root; the binding is exposed only as
 * ViewBinding.
 */
package app.imageloading

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import app.binding2.UpsellTilesPcuPreviewBinding

class BindingViewHolder(viewBinding: UpsellTilesPcuPreviewBinding) :
    RecyclerView.ViewHolder(viewBinding.root) {
    val binding: ViewBinding = viewBinding

}
