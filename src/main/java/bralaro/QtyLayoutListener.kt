/*
 * After a layout pass, splits the view's width into equal columns. It gives one column to the
 * quantity square and most of the remaining width to the item layout, then removes the view's
 * stored layout listener.
 */
package bralaro

import android.view.ViewTreeObserver
import android.widget.LinearLayout
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SizeAndQuantityView

class QtyLayoutListener(val view: SizeAndQuantityView)
    : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        val count = view.itemList.size + 1
        val space = ScreenUtils.dp2px(10f)
        // For example, with a width of 1080, three items (count 4) and a 30 px space, qtyWidth is
        // (1080 - 120) / 4 = 240.
        val qtyWidth = (view.width - count * space) / count
        // Continuing that example with a zero-width side view, alter is 1080 - 60 - 240 - 0 = 780.
        val alter = view.width - space * 2 - qtyWidth - view.binding.sideView.width
        var layoutParams = view.qtySquare.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = qtyWidth - 1
        view.qtySquare.layoutParams = layoutParams
        layoutParams = view.itemLayout.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = alter
        view.itemLayout.layoutParams = layoutParams
        view.binding.root.viewTreeObserver.removeOnGlobalLayoutListener(view.globalLayoutChangeListener)
    }

}
