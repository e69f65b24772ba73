/*
 * Scrolls the view's scroll container horizontally to `index * itemWidth`; for example, index 3
 * with width 120 gives x = 360.
 */
package bralaro

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.MixedRoundButtonsView

class ScrollToIndexTask(
    val view: MixedRoundButtonsView,
    val index: Int,
    val itemWidth: Int
) : Runnable {
    override fun run() {
        val x = index * itemWidth

        view.scrollView.scrollTo(x, 0)
    }
}
