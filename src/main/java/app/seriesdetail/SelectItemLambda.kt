/*
 * Forwards a selection change to the fragment. Null clears the selection; any other node goes to
 * onSelectItem.
 */
package app.seriesdetail

import app.galnovio.TemplateNode
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class SelectItemLambda(private val fragment:SerialPcuDetailFragment):(TemplateNode?) -> Unit {
    override fun invoke(item: TemplateNode?) {
        if (item == null) {
            fragment.clearSelect()
        } else {
            fragment.onSelectItem(item)
        }
    }
}
