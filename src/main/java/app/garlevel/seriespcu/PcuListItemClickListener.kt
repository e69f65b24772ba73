/*
 * Handles a tap on a grid item. It re-reads the item from the adapter at the tapped position
 * instead of using the data argument, selects it, and opens the detail screen. No analytics event
 * is sent.
 */
package app.garlevel.seriespcu

import android.view.View
import app.recycler.ItemClickListener
import app.recycler.TypedItem
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.list.SeriesPcuListFragment

class PcuListItemClickListener(
    private val pcuPage: PcuListPage,
    private val fragment: SeriesPcuListFragment
) : ItemClickListener<TypedItem>(0) {
    override fun onClick(view: View, position: Int, data: TypedItem) {
        // The cast throws if the adapter item at that position is not a TypedItem.
        val box = pcuPage.adapter.getItem(position) as TypedItem
        fragment.viewModel.onItemSelected(box)
        (fragment.requireActivity() as MDUpsellTemplateActivity).showSerialDetail()
    }
}
