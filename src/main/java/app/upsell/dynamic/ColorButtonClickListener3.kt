/*
 * Reacts to a tap on one round color button by selecting it, deselecting every other button in the
 * section, writing the chosen layout id into the shared item and having the fragment redraw its
 * templates.
 */
package app.upsell.dynamic

import android.view.View
import android.view.ViewGroup
import app.designer.AppSettings
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.view.WDCircleColorButton

class ColorButtonClickListener3(
    val section: ColorRoundButtonsSection,
    val dynamicItem: DynamicItem,
    val colorLayoutIds: HashMap<String, String>,
    val fragment: DynamicFragment
) : View.OnClickListener {
    override fun onClick(v: View) {
        // The listener is only valid on WDCircleColorButton views; any other view type throws
        // here.
        val row = v as WDCircleColorButton
        row.isSelected = true
        val colorRoundButtonsView = section.colorRoundButtonsView
        val colorRoundButtons = colorRoundButtonsView.colorRoundButtons
        var look = 0
        while (look < colorRoundButtons.size) {
            val colorButton = colorRoundButtons[look]
            if (v != colorButton) {
                colorButton.isSelected = false
                // getChildAt returns null when the parent has fewer than two children, so the null
                // check keeps single-child parents from crashing.
                if (colorButton.parent != null && (colorButton.parent as ViewGroup).getChildAt(1) != null) {
                    (colorButton.parent as ViewGroup).getChildAt(1).visibility = View.INVISIBLE
                }
            }
            look++
        }
        // The tag is the color key; a tag missing from the map leaves layoutId null.
        dynamicItem.layoutId = colorLayoutIds[row.tag as String]
        val list = AppSettings.getInstance().getLayout(dynamicItem.templateId, dynamicItem.layoutId).backgrounds
        // Uses the layout just chosen, not the one captured when the params were built.
        if (list.isNullOrEmpty()) {
            // Without backgrounds, the color tag doubles as the background id.
            dynamicItem.backgroundId = row.tag as String
        }
        fragment.refreshTemplates()
    }
}
