/*
 * Feeds an endlessly scrolling carousel of TemplateNode cards: getItemCount reports Int.MAX_VALUE
 * whenever items exist, and getItem folds each position back onto the real list, so RecyclerView
 * never reaches an end. Each bound card loads the node's first keyword into the overlay image and
 * shows a more-options caption when the node's JSON asks for it.
 */
package app.garlevel.seriespcu

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.binding2.MdAdapterSeriesCarouselBinding
import app.galnovio.TemplateNode
import app.imageloading2.display
import app.recycler.BingItemHolder
import app.recycler.TypedItem
import app.recycler.TypedItemAdapter

class CarouselAdapter : TypedItemAdapter<BingItemHolder>() {
  // Positions wrap around the item list so the carousel can scroll endlessly.
  override fun getItem(position: Int): TypedItem {
    // For example, with 3 items, position 7 maps to 7 % 3 = 1, the second item.
    val finalPosition =  if (items.size == 0) position else position % items.size
    return items[finalPosition] as TypedItem
  }
  override fun onBindItem(
    holder: BingItemHolder,
    position: Int,
    carouselItemData: TypedItem
  ) {
    val binding = holder.binding as MdAdapterSeriesCarouselBinding
    val templateNode =   carouselItemData.data as TemplateNode
    binding.ivOverlay.display(templateNode.keywords.firstOrNull(), binding.progressBar)
    if (templateNode.json.optInt("is_more_options") == 1) {
      binding.tvMoreOptions.text = templateNode.json.optString("more_options_caption")
      binding.tvMoreOptions.isVisible = true
    } else {
      // Invisible rather than gone keeps the caption's layout space reserved.
      binding.tvMoreOptions.isInvisible = true
    }

  }

  override fun getItemCount(): Int {
    return if (items.size == 0) {
      0
    } else {
      Integer.MAX_VALUE
    }
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): BingItemHolder {
    val inflater = LayoutInflater.from(parent.context)
    return BingItemHolder(MdAdapterSeriesCarouselBinding.inflate(inflater, parent, false))
  }
}
