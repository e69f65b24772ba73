/*
 * Binds TemplateNode options as text rows. Each row shows the node's name and label, hides either
 * one when it is empty, and gets a round stroke background. Visited nodes look selected, and any
 * row whose selectedIndex is not 1 is disabled behind an overlay.
 */
package app.seriesdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.SeriesDetailItemsBinding
import app.ui3.createRoundStrokeWithState
import app.ui3.resourceToColor
import app.ui3.toVisibility
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder
import app.galnovio.TemplateNode
import app.text.notNullOrEmpty
import com.zalrolix.fpuk.R

class TextOptionAdapter :
    ViewBindingAdapter<SeriesDetailItemsBinding, TemplateNode>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<SeriesDetailItemsBinding> {
        val binding = SeriesDetailItemsBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewBindingHolder<SeriesDetailItemsBinding>(binding)
    }

    override fun onBindItem(
        holder: ViewBindingHolder<SeriesDetailItemsBinding>,
        position: Int,
        entity: TemplateNode
    ) {
        val binding = holder.binding
        binding.tvKey.text = entity.name
        // An empty or null name hides the key text, so a row with only a label shows just the
        // price.
        binding.tvKey.setVisibility(entity.name.notNullOrEmpty().toVisibility())
        binding.tvPrice.text = entity.label
        binding.tvPrice.setVisibility(entity.label.notNullOrEmpty().toVisibility())

        binding.rootView.setBackgroundDrawable(
            createRoundStrokeWithState(
                color = R.color.clrBlack.resourceToColor()
            )
        )
        // isSelected follows visited, not selectedIndex, so the selected look and the enabled
        // state are set independently.
        binding.rootView.isSelected = entity.visited

        // selectedIndex 1 enables the row and hides the overlay; 0 or any other value disables the
        // row and brings the overlay in front.
        val selected = entity.selectedIndex == 1
        if (selected) {
            binding.rootView.isEnabled = true
            binding.disableOverlay.setVisibility(View.GONE)
        } else {
            binding.rootView.isEnabled = false
            binding.disableOverlay.setVisibility(View.VISIBLE)
            binding.disableOverlay.bringToFront()
        }
    }
}
