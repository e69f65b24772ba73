package app.upsell.dynamic

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.dynamic.DynamicItemManager
import app.colors.ColorUtils
import app.layout3.ScreenConfig
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.FormContainerView

/**
 * style 0 is the "add text" button, which opens the text editor on the item's first caption.
 * style 1 is a form container: one form widget per child config under "childs" of the ui param's
 * addition, in ascending index order, each built by FactoryRegistry from its key.
 */
class DynamicControlElement(properties: DynamicCellFactory.Properties, val style: Int) :
    DynamicCellFactory(properties) {

    private val childFactories = ArrayList<DynamicCellFactory>()

    override fun createView(parent: LinearLayout?): View {
        return when (style) {
            0 -> TextView(fragment.requireActivity()).apply {
                typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                gravity = Gravity.CENTER
                textSize = getTextSizeByUiParam(uiParam)
                // An empty ui text falls back to the add-text string, an empty colour to
                // colorPrimary.
                text = uiParam?.text?.takeIf { it.isNotEmpty() }
                    ?: fragment.requireActivity().resources.getString(R.string.TXT_HC_ADD_TEXT)
                setTextColor(uiParam?.color?.takeIf { it.isNotEmpty() }?.let { ColorUtils.colorWithHexString(it) }
                    ?: fragment.requireActivity().resources.getColor(R.color.colorPrimary, null))
                setOnClickListener {
                    // Without an item or caption the editor opens with no caption selected.
                    val caption = DynamicItemManager.getInstance().getItem(fragment.templateId)?.getFirstCaption()
                    fragment.showTextEditor(caption?.slotId ?: "")
                }
            }

            else -> FormContainerView(fragment.requireActivity()).apply {
                // the id a designer finds its screen's form by (DynamicScrollableFragment)
                id = R.id.form_container
                orientation = LinearLayout.VERTICAL
                childFactories.clear()
                val children = uiData?.optJSONObject("childs")
                if (children != null) {
                    val keys = children.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        val child = children.optJSONObject(key) ?: continue
                        FactoryRegistry.createFactory(fragment, key, ScreenConfig.BannerConfig(child))?.let {
                            childFactories.add(it)
                        }
                    }
                }
                childFactories.sortBy { it.uiParam?.index ?: 0 }
                for (factory in childFactories) {
                    addView(factory.createView(this), factory.createLayoutParams())
                }
            }
        }
    }

    override fun refresh() {
        for (factory in childFactories) {
            factory.refresh()
        }
    }

    override fun onBind() {
        for (factory in childFactories) {
            factory.onBind()
        }
    }
}
