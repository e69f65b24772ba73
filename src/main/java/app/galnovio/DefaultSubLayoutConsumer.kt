/*
 * Resets a layout template's selected sub-overlay to its default sub-layout; templates that are
 * not DynamicLayoutWithOverlays are left alone. The argument is cast to LayoutTemplate, so null or
 * any other type throws.
 */
package app.galnovio

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment
import java.util.function.Consumer
import app.layout3.DynamicLayoutWithOverlays
import app.layout3.LayoutTemplate

class DefaultSubLayoutConsumer : Consumer<Any?> {
    override fun accept(p1: Any?) {
        val layout = p1 as LayoutTemplate
        val initialPosition = DynamicViewPagerFragment.INITIAL_POSITION
        if (layout is DynamicLayoutWithOverlays) {
            // switch back to the default sub-layout
            layout.selectedSubOverlay = layout.defaultSubLayout
        }
    }
}
