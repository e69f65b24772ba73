/*
 * Handles a tap on a carousel card. It selects the tapped item in the view model, opens the series
 * detail screen, and then sends the carousel click event.
 */
package app.garlevel.seriespcu

import android.view.View
import app.recycler.ItemClickListener
import app.recycler.TypedItem
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity

class CarouselItemClickListener(
    private val carouselPage: CarouselPage
) : ItemClickListener<TypedItem>(0) {
    override fun onClick(view: View, position: Int, item: TypedItem) {
        val fragment = carouselPage.fragment
        fragment.viewModel.onItemSelected(item)
        (fragment.requireActivity() as MDUpsellTemplateActivity).showSerialDetail()
        (fragment.viewModel.impl as CarouselVMImpl).sendItemClick()
    }
}
