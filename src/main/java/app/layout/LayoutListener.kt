package app.layout

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SizeAndQuantityView

/**
 * Lays out a SizeAndQuantityView once after its first layout pass. kind 1 is the quantity-only
 * mode: the size part and its divider are hidden and the quantity square takes the full width.
 */
class LayoutListener(val view: SizeAndQuantityView, val kind: Int) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        if (kind == 1) {
            view.binding.sizeLayout.visibility = View.GONE
            view.binding.sizeQtyDivider.visibility = View.GONE
            val layoutParams = view.qtySquare.layoutParams as LinearLayout.LayoutParams
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            view.binding.root.updateViewLayout(view.qtySquare, layoutParams)
        }
        // Only the listener stored in globalLayoutChangeListener is removed.
        view.binding.root.viewTreeObserver.removeOnGlobalLayoutListener(view.globalLayoutChangeListener)
    }
}
