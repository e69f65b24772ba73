/*
 * Sizes each item by a weight taken from its extras under "width_weight", with a default of 1. For
 * example, weights 2 and 1 split the free width, after margins, into two thirds and one third.
 */
package bralaro

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import app.upsell4.ProductItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BaseItemUnit

class WeightedWidthLayout : ItemLayoutStrategy() {
    override fun layoutItem(index: Int, count: Int, item: BaseItemUnit, parent: ViewGroup, itemInfo: ProductItem) {
        val layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT)
        val extras = itemInfo.extras
        val widthWeight = extras?.optDouble("width_weight")?.toFloat()
        // The `has` check means only a present key sets the weight; without it, the weight stays
        // null and falls back to 1f.
        val weight = if (extras != null && extras.has("width_weight")) widthWeight else null
        layoutParams.weight = weight ?: 1f
        // Every item except the last gets the default end margin.
        if (index != count - 1) {
            layoutParams.marginEnd = defaultSpacing
        }
        layoutParams.gravity = Gravity.CENTER
        parent.addView(item, layoutParams)
    }
}
