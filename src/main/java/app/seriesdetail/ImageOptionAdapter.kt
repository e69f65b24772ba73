/*
 * Binds TemplateNode options as image tiles in a RecyclerView: each row inflates its own binding,
 * shows the node's label and image, and gets a round stroke background. Rows whose selectedIndex
 * is not 1 are disabled and covered by an overlay.
 */
package app.seriesdetail

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding2.OptionsWithImageBinding
import app.ui3.createRoundStrokeWithState
import app.ui3.resourceToColor
import app.imageloading2.display
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder
import app.galnovio.TemplateNode
import com.zalrolix.fpuk.R

class ImageOptionAdapter :
    ViewBindingAdapter<OptionsWithImageBinding, TemplateNode>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<OptionsWithImageBinding> {
        val binding = OptionsWithImageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewBindingHolder<OptionsWithImageBinding>(binding)
    }

    override fun onBindItem(
        holder: ViewBindingHolder<OptionsWithImageBinding>,
        position: Int,
        entity: TemplateNode
    ) {
        val binding = holder.binding
        binding.tvKey.text = entity.label
        // A new background drawable is built on every bind, so a recycled row never keeps another
        // row's drawable.
        binding.root.setBackgroundDrawable(
            createRoundStrokeWithState(
                color = R.color.clrBlack.resourceToColor()
            )
        )
        // The selected look comes from entity.visited, while enabling is decided separately by
        // selectedIndex below.
        binding.root.isSelected = entity.visited

        binding.iv.display(entity.image)

        // Only selectedIndex exactly 1 enables the tile; 0, 2 or any other value disables it and
        // shows the overlay.
        val selected = entity.selectedIndex == 1
        if (selected) {
            binding.root.isEnabled = true
            binding.disableOverlay.setVisibility(View.GONE);
        } else {
            binding.root.isEnabled = false
            binding.disableOverlay.setVisibility(View.VISIBLE);
            // bringToFront moves the overlay to the end of its parent's child order, so it draws
            // above its sibling views.
            binding.disableOverlay.bringToFront()
        }
    }
}
