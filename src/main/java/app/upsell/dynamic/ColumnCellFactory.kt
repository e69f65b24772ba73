/*
 * Stacks the views of several child factories in a vertical LinearLayout, giving each the layout
 * params its own factory supplies, and forwards refresh to every child.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import app.display.ScreenUtils

class ColumnCellFactory(
    childFactories: ArrayList<DynamicCellFactory>,
    properties: DynamicCellFactory.Properties
) : DynamicCellFactory(properties) {
    private val childFactories: List<DynamicCellFactory> = childFactories
    private lateinit var verticalLayout: LinearLayout
    override fun createView(parent: LinearLayout?): View {
        verticalLayout = LinearLayout(fragment.requireContext()).apply {
            orientation = LinearLayout.VERTICAL
        }
        childFactories.forEachIndexed { index, factory ->
            val view = factory.createView(parent)
            val params = factory.createLayoutParams()
            if (index != 0) {
                // Every child after the first gets 8 dp more top margin, so three children give
                // two 8 dp gaps.
                params.topMargin += ScreenUtils.dp2px(8f)
            }
            verticalLayout.addView(view, params)
        }
        return verticalLayout
    }

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        val params = super.createLayoutParams()
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        return params
    }

    /**
     * Exceptions from a child are swallowed so one failing refresh does not stop the rest.
     */
    override fun refresh() {
        childFactories.forEach {
            try {
                it.refresh()
            } catch (e: Exception) {
            }
        }
    }
}
