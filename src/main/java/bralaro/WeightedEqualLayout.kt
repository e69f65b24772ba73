/*
 * Gives each item zero width, weight 1 and the parent's full height, so the items share the parent
 * `LinearLayout`'s free width equally.
 */
package bralaro

import android.view.ViewGroup
import android.widget.LinearLayout
import app.upsell4.ProductItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BaseItemUnit

class WeightedEqualLayout : ItemLayoutStrategy() {
    override fun layoutItem(index: Int, count: Int, item: BaseItemUnit, parent: ViewGroup, itemInfo: ProductItem) {
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        layoutParams.weight = 1f
        // All items except the last get the end margin; for example, with three items, indexes 0
        // and 1 get it and index 2 does not.
        if (index != count - 1) {
            layoutParams.marginEnd = defaultSpacing
        }
        parent.addView(item, layoutParams)
    }
}
