/*
 * Base for strategies that add an item view to a parent. `defaultSpacing` (10dp in pixels) is the
 * end margin subclasses put between items.
 */
package bralaro

import android.view.ViewGroup
import app.display.ScreenUtils
import app.upsell4.ProductItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BaseItemUnit

abstract class ItemLayoutStrategy {
    var defaultSpacing: Int = ScreenUtils.dp2px(10f)

    abstract fun layoutItem(index: Int, count: Int, item: BaseItemUnit, parent: ViewGroup, itemInfo: ProductItem)
}
