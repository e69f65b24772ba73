/*
 * Shows one round button per color found in the template's layouts and switches the item's layout
 * when one is tapped. buildColorParams reads the current item, setting and selected layout, maps
 * each color to its layout id, marks the selected color and attaches ColorButtonClickListener3.
 * createView builds and fills the view, and refresh refills it with freshly built params.
 * createView has to run before refresh or any button tap.
 */
package app.upsell.dynamic

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.designer.AppSettings
import app.layout3.LayoutTemplate
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.ColorRoundButtonsView

class ColorRoundButtonsSection(properties: DynamicCellFactory.Properties) : DynamicCellFactory(properties) {
    /**
     * Set only in createView; refresh and the click listener read it, so touching it earlier
     * throws.
     */
    lateinit var colorRoundButtonsView: ColorRoundButtonsView

    @SuppressLint("UseRequireInsteadOfGet")
    override fun createView(parent: LinearLayout?): View {
        colorRoundButtonsView = ColorRoundButtonsView(fragment.upsellActivity)
        // Throws if the fragment is no longer attached to an activity.
        colorRoundButtonsView.populate(fragment.activity!!, buildColorParams(fragment))
        return colorRoundButtonsView
    }

    override fun refresh() {
        colorRoundButtonsView.populate(colorRoundButtonsView.context, buildColorParams(fragment))
    }

    fun buildColorParams(fragment: DynamicFragment): ColorRoundButtonsView.ColorButtonsParam {
        val dynamicItem = DynamicItemManager.getInstance().getItem(fragment.templateId)
        val dynamicSetting = AppSettings.getInstance().getSetting(fragment.templateId)
        val selectedLayout : LayoutTemplate = AppSettings.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId)
        val colorButtonsParam = ColorRoundButtonsView.ColorButtonsParam()
        // Insertion order follows the setting's layouts; a color used by two layouts keeps one
        // entry, and its later layout id wins.
        val colorSizes = LinkedHashMap<String, String>()
        colorButtonsParam.pricesByColor = colorSizes
        val colorLayoutIds = HashMap<String, String>()
        dynamicSetting.layouts.forEach {
            colorSizes[it.getColor()] = ""
            colorLayoutIds[it.getColor()] = it.layoutId
        }
        colorButtonsParam.selectedColor = selectedLayout.getColor()
        val backgrounds =  selectedLayout.backgrounds
        if (backgrounds.isNullOrEmpty()){
            // Building params also writes backgroundId as a side effect, so every refresh can
            // reset it.
            dynamicItem.backgroundId = selectedLayout.getColor()
        }
        colorButtonsParam.onButtonClick = ColorButtonClickListener3(this, dynamicItem, colorLayoutIds, fragment)

        return colorButtonsParam
    }
}
