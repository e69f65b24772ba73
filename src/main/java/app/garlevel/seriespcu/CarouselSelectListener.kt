/*
 * Generic item-click handler for the series list. It casts the payload to TypedItem, so any other
 * payload throws. It then selects the item and opens the detail screen. The click event is sent
 * through whichever strategy impl the view model holds, without casting it.
 */
package app.garlevel.seriespcu

import app.recycler.OnItemClickListener
import app.recycler.TypedItem
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class CarouselSelectListener(private val seriesPcuListFragment: SeriesPcuListFragment) : OnItemClickListener<Any> {
    override fun onItemClick(cData: Any) {
        val item = (cData as TypedItem)
        seriesPcuListFragment.viewModel.onItemSelected(item)
        (seriesPcuListFragment.requireActivity() as MDUpsellTemplateActivity).showSerialDetail()
        seriesPcuListFragment.viewModel.impl.sendItemClick()
    }
}
