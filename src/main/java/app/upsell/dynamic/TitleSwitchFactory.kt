/*
 * Provides a titled switch for the current upsell's first product. It is shown only when that
 * product has exactly two size items and one of them has "with_border" in its metadata. createView
 * builds the view, refreshes once, and refreshes again each time viewModel.productChanged emits,
 * tied to the fragment's lifecycle; refresh therefore needs titleSwitch to be set first. Switch
 * changes go to a BorderCheckedListener that holds both size items and this factory.
 */
package app.upsell.dynamic

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.upsell4.UpsellManager
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.TitleSwitchView

class TitleSwitchFactory(factoryProperties: DynamicCellFactory.Properties) : DynamicCellFactory(factoryProperties) {
    lateinit var titleSwitch: TitleSwitchView
    override fun createView(parent: LinearLayout?): View {
        val context = fragment.requireContext()
        titleSwitch = TitleSwitchView(context, null)
        refresh()
        // The observer is tied to the fragment, so updates stop when the fragment's lifecycle
        // ends.
        viewModel.productChanged.observe(fragment) {
            refresh()
        }
        return titleSwitch
    }

    override fun refresh() {
        val currentUpsell = UpsellManager.getInstance().currentUpsell
        val product = currentUpsell?.getFirstProduct()
        if (null != product) {
            val products = product.getSizeItems()
            // A null product or a null size list leaves visibility as it was, while a list of any
            // size other than two hides the switch.
            if (null != products && products.size == 2) {
                val pdf = products.firstOrNull {
                    it.metadata.has("with_border")
                }
                if (null != pdf) {
                    titleSwitch.visibility = View.VISIBLE
                    val binding = titleSwitch.binding
                    binding.title.text = uiParam?.text
                    // The listener is replaced on each refresh, so it always holds the current
                    // pair of size items.
                    binding.switcher.setOnCheckedChangeListener(BorderCheckedListener(products, this))
                    // With no productInfo on the fragment the switch is forced off; otherwise its
                    // checked state is left unchanged.
                    if (fragment.productInfo == null) binding.switcher.isChecked = false
                } else {
                    titleSwitch.visibility = View.GONE
                }
            } else if (null != products) {
                titleSwitch.visibility = View.GONE
            }
        }
    }

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        val params = super.createLayoutParams()
        // The switch is centered and only as big as its content, overriding the base size.
        params.gravity = Gravity.CENTER
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        return params
    }
}
