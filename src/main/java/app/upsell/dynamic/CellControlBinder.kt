/*
 * Turns a ScreenConfig into views. Its config keys are sorted with SortOrderComparator, each key
 * is mapped to a factory by FactoryRegistry.createFactory, and the factories are merged into one
 * whose view replaces the contents of dynamicControlLayout. A "top_components" factory is then
 * built, and its view is put into the optional layout. The three fields keep factories from one
 * bindCell call to the next.
 */
package app.upsell.dynamic

import android.widget.LinearLayout
import app.layout3.ScreenConfig
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment

class CellControlBinder {
    var factory: DynamicCellFactory? = null
    var topFactory: DynamicCellFactory? = null
    var lastTopFactory: DynamicCellFactory? = null

    fun bindCell(
        context: DynamicFragment,
        uiCell: ScreenConfig,
        dynamicControlLayout: LinearLayout,
        layout: LinearLayout?,
        ) {
        // Keys that FactoryRegistry cannot turn into a factory are dropped here.
        val uiFactories = uiCell.configs
            .asSequence()
            .sortedWith(SortOrderComparator())
            .map { entry ->
                FactoryRegistry.createFactory(context, entry.key)
            }
            .filterNotNull()
            .toList()
        val properties = DynamicCellFactory.Properties(context, null, "")
        // Example: one factory is used as is, three are wrapped in one ColumnCellFactory, and none
        // falls back to a TextElementFactory with no banner config and an empty key.
        factory = if (uiFactories.size == 1) {
            uiFactories[0]
        } else if (uiFactories.size > 1) {
            ColumnCellFactory(ArrayList(uiFactories), properties)
        } else {
            TextElementFactory(properties, 0)
        }
        if (factory == null) return
        dynamicControlLayout.removeAllViews()
        factory!!.also { fac ->
            val view = fac.createView(dynamicControlLayout)
            fac.cellView = view
            val layout = fac.createLayoutParams()
            dynamicControlLayout.addView(view, layout)
        }

        // The top section is only rebuilt when its factory changes.
        topFactory = FactoryRegistry.createTopFactory(context, "top_components")
            .takeIf { uiCell.configs.containsKey("top_components") }
        // Compares by equals against the factory kept from the previous call. When layout is null,
        // lastTopFactory is still updated but no view is added.
        if (topFactory != null && this.lastTopFactory != topFactory) {
            this.lastTopFactory = topFactory
            layout?.removeAllViews()
            topFactory!!.also { tfac ->
                val view = tfac.createView(dynamicControlLayout)
                tfac.cellView = view
                val params = tfac.createLayoutParams()
                layout?.addView(view, params)
            }
        }
    }
}
