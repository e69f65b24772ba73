/*
 * Responds to a tap on an option inside a category view. It records the position and shows the
 * item's path as the value. It then rebuilds the key label, marks only the tapped item as visited
 * and refreshes the list. Finally it asks the fragment to add the follow-up category view before
 * passing the selection to the view model.
 */
package app.seriesdetail

import android.view.View
import app.galnovio.TemplateNode
import app.recycler.ItemClickListener
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SeriesPcuCategoryView
import java.util.Locale

class CategoryItemBinder(private val view:SeriesPcuCategoryView,private val fragment:SerialPcuDetailFragment) : ItemClickListener<TemplateNode>(0) {
    override fun onClick(sender: View, position: Int, item: TemplateNode) {
        // This is set first because the visited loop below compares every index with it.
        view.selectedPosition = position
        view.binding.personalizationValue.text = item.path

        // label followed by the options text for colours, else a colon
        view.binding.personalizationKey.text =
            view.data.labelSuffix + if ("color" == view.data.labelSuffix.lowercase(Locale.ROOT)) {
                // Both spellings are matched case-insensitively, so "Colour" also gets the options
                // text.
                view.resources.getString(R.string.TXT_OPTIONS)
            }
            else if ("colour" == view.data.labelSuffix.lowercase(Locale.ROOT)) {
                view.resources.getString(R.string.TXT_OPTIONS)
            }
            else {
                view.resources.getString(R.string.colon)
            }

        // mark only the selected item as visited
        for ((index, action) in view.adapter.items.withIndex()) {
            // For example, tapping position 2 of four items leaves only index 2 visited.
            action!!.visited = index == view.selectedPosition
        }
        view.adapter.notifyDataSetChanged()

        fragment.addCategoryView(item, view)

        // update the selected item
        fragment.viewModel.selectItem(position, item)
    }
}
