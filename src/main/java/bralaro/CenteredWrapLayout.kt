/*
 * Adds each item to the parent as a centered, content-sized child and puts the wider `spacing` gap
 * after every item except the last. The parent must be a `LinearLayout`, or the cast throws.
 */
package bralaro

import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import app.display.ScreenUtils
import app.upsell4.ProductItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.BaseItemUnit

class CenteredWrapLayout : ItemLayoutStrategy() {
    /**
     * 20dp converted to pixels; this layout uses it instead of the inherited `defaultSpacing`.
     */
    var spacing = ScreenUtils.dp2px(20f)
    override fun layoutItem(index: Int, count: Int, item: BaseItemUnit, parent: ViewGroup, itemInfo: ProductItem) {
        val params: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val layout = parent as LinearLayout
        layout.gravity = Gravity.CENTER
        if (index != count - 1) {
            params.marginEnd = spacing
        }
        params.gravity = Gravity.CENTER
        layout.addView(item, params)
    }
}
