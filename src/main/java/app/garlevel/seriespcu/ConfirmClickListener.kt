/*
 * Debounced handler for the carousel confirm button, built with an interval of 1000. It selects
 * the item at the pager's current position, sends the carousel click event, and then opens the
 * detail screen.
 */
package app.garlevel.seriespcu

import android.view.View
import app.recycler.TypedItem
import app.ui3.DebouncedClickListener
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class ConfirmClickListener(
    private val carouselPage: CarouselPage,
    private val seriesPcuListFragment: SeriesPcuListFragment
) : DebouncedClickListener(1000) {
    override fun onDebouncedClick(v: View) {
        // After CarouselListObserver's jump, this is the pager position, for example 50 with 5
        // items, and it is passed unchanged to getItem.
        val index = carouselPage.binding.viewPager.currentItem
        carouselPage.adapter.getItem(index).let {
            val item = (it as TypedItem)
            seriesPcuListFragment.viewModel.onItemSelected(item)
            (seriesPcuListFragment.viewModel.impl as CarouselVMImpl).sendItemClick()
            (seriesPcuListFragment.requireActivity() as MDUpsellTemplateActivity).showSerialDetail()
        }
    }
}
