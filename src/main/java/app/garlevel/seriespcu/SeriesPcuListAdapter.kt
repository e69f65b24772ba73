/*
 * Binds series cards, plus a banner type, for a list of TemplateNode items; the nested category
 * rows use it. Each card shows the node's name, its thumbnail text in the price slot, the first
 * keyword as the image and an optional more-options caption. It then switches between the
 * available and sold-out states based on selectedIndex. Unknown view types fall back to the card
 * layout.
 */
package app.garlevel.seriespcu

import android.os.Build
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.binding2.MdAdapterSeriesPcuListBannerBinding
import app.binding2.MdAdapterSeriesPcuListBinding
import app.galnovio.SelectSizeController
import app.galnovio.TemplateNode
import app.imageloading2.display
import app.recycler.BingItemHolder
import app.recycler.TypedItem
import app.recycler.TypedItemAdapter
import com.zalrolix.fpuk.R

class SeriesPcuListAdapter : TypedItemAdapter<BingItemHolder>() {

  override fun onBindItem(
    holder: BingItemHolder,
    position: Int,
    item: TypedItem
  ) {
    val viewType = (getItem(position) as TypedItem).viewType
    when {
      viewType == R.layout.md_adapter_series_pcu_list_banner -> {
        val node = (getItem(position) as TypedItem).data
        val binding = holder.binding as MdAdapterSeriesPcuListBannerBinding
        binding.banner.setFitSize(SelectSizeController.imageBannerSize())
        binding.banner.run {
          updateBanner(node)
        }
      }
      viewType == R.layout.md_adapter_series_pcu_list -> {
        val node = (getItem(position) as TypedItem).data as TemplateNode
        val binding = holder.binding as MdAdapterSeriesPcuListBinding

        val brand = Build.MANUFACTURER?.lowercase()
        // On devices not made by Samsung the name auto-sizes between 10 and 14dp in 1dp steps;
        // Samsung devices keep the layout's fixed text size.
        if (brand != "samsung") {
          TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            binding.tvName,
            10,
            14,
            1,
            TypedValue.COMPLEX_UNIT_DIP
          )
        }


        binding.tvName.text = node.name
        val description = node.thumbnail
        // The price label is shown only when thumbnail text exists and is hidden otherwise. Both
        // branches are needed because recycled views keep the previous card's visibility.
        if (description != null) {
          binding.tvPrice.isVisible = true
          binding.tvPrice.text = description
        }

        if (description == null) {
          binding.tvPrice.isVisible = false
        }
        binding.ivOverlay.display(node.keywords.firstOrNull(), binding.progressBar)
        if (node.json.optInt("is_more_options") == 1) {
          binding.tvMore.text = node.json.optString("more_options_caption")
          binding.tvMore.isVisible = true
        } else {
          binding.tvMore.isInvisible = true
        }

        // A selectedIndex of exactly 1 marks the card available. Any other value, including 0,
        // shows the overlay, disables the root view and replaces the price text with
        // sale_out_text.
        if (node.selectedIndex == 1){
          binding.disableOverlay.isVisible = false
          binding.rootView.isEnabled =true

        }else{
          binding.disableOverlay.isVisible = true
          // bringToFront moves the overlay to the top of its parent's drawing order, so it covers
          // the other card views.
          binding.disableOverlay.bringToFront()
          binding.rootView.isEnabled =false

          binding.tvPrice.text = node.json.optString("sale_out_text")
          binding.tvMore.isInvisible = true

        }

        // Re-measures the card after the visibility and text changes above.
        binding.rootView.requestLayout()
      }
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BingItemHolder {

    val inflater = LayoutInflater.from(parent.context)
    return BingItemHolder(
      when (viewType) {
        R.layout.md_adapter_series_pcu_list_banner -> MdAdapterSeriesPcuListBannerBinding.inflate(
          inflater,
          parent,
          false
        )
        R.layout.md_adapter_series_pcu_list -> MdAdapterSeriesPcuListBinding.inflate(
          inflater,
          parent,
          false
        )
        else -> {
          MdAdapterSeriesPcuListBinding.inflate(
            inflater,
            parent,
            false
          )
        }
      }
    )
  }
}
