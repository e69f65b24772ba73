/*
 * A one-shot layout listener that hides the hint and side views. It then makes the item layout
 * fill its parent's width with no side margins.
 */
package bralaro

import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.SizeAndQuantityView

class ItemLayoutResetListener(val view: SizeAndQuantityView)
    : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.binding.hintView.visibility = View.GONE
        view.binding.sideView.visibility = View.GONE
        // The cast throws if the item layout's params are not LinearLayout params.
        val layoutParams = view.itemLayout.layoutParams as LinearLayout.LayoutParams
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.leftMargin = 0
        layoutParams.rightMargin = 0
        view.binding.root.updateViewLayout(view.itemLayout, layoutParams)
        // This removes the view's globalLayoutChangeListener field, which ends the one-shot
        // behaviour only if that field holds this instance.
        view.binding.root.viewTreeObserver.removeOnGlobalLayoutListener(view.globalLayoutChangeListener)
    }
}
