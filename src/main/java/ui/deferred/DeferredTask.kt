package ui.deferred

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SeriesPcuCategoryView
import com.skydoves.colorpickerview.ColorPickerView

/**
 * Runs one of several deferred UI actions, chosen by [kind], on [target] with [position].
 */
class DeferredTask(
    val position: Int,
    val kind: Int,
    val target: Any
    ) : Runnable {
    override fun run() {
        // Any kind other than 0 or 1 treats target as a color picker, so a mismatched target
        // throws ClassCastException.
        when (kind){
            0 -> (target as DynamicLayoutConsumer.FontListener)
                .onFontRetrievalFailed(position)
            1 -> {
                val categoryView = target as SeriesPcuCategoryView
                // A missing layout manager or no view at position throws, and the exception is
                // swallowed, so the click is skipped.
                try {
                    categoryView.recyclerView.layoutManager!!.findViewByPosition(position)!!
                        .performClick()
                } catch (error: Exception){}
            }
            else -> {
                val colorPickerView = (target as ColorPickerView)
                try {
                    colorPickerView.f(position)
                } catch (ignored: IllegalAccessException) {
                    ignored.printStackTrace()
                }
            }
        }
    }
}
