/*
 * Builds a picker view for a form field: a cover selector when pickerType is 0, otherwise a
 * drop-down. Both parse a FormField from the uiparam addition and adjust it with applyParams,
 * using data from the current item. The parent passed to createView must be non-null.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.layout3.ScreenConfig.FormField
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.CoverSelectorView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DropDownPickerView
import org.json.JSONObject

class PickerField constructor(properties: DynamicCellFactory.Properties, val pickerType: Int) :
    DynamicCellFactory(properties) {

    override fun createView(parent: LinearLayout?): View {
        return when (pickerType) {
            0 -> CoverSelectorView(parent!!.context).apply {
                setDynamicUiCell(properties.fragment.screenConfig)
                setViewParams(
                    FormField.fromJson(properties.uiparam?.addition).applyParams(
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties?.let {
                            DynamicItemManager.getInstance().getItem(fragment.templateId)?.skuKey
                        }
                    )
                )
            }
            else -> DropDownPickerView(parent!!.context).apply {
                setViewParams(
                    FormField.fromJson(properties.uiparam?.addition).applyParams(
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties
                    )
                )
            }
        }
    }

    /**
     * For type 0, stores the string as extra. For other types, properties is JSON, and the value
     * under formKey becomes the default selection. Unparsable JSON leaves the field unchanged.
     */
    fun FormField.applyParams(properties: String?): FormField {
        return when (pickerType) {
            0 -> {
                if (properties != null) { extra = properties }
                this
            }
            else -> {
                if (properties != null) {
                    try {
                        var selectedId = JSONObject(properties).optString(formKey)
                        // Reverse lookup: if valueMap maps a key to the stored value, the key is
                        // used. For example, valueMap {Large=L} and stored "L" give "Large".
                        valueMap?.filter { it.value == selectedId }?.keys?.firstOrNull()?.let { selectedId = it.toString() }
                        val idx = data.indexOf(selectedId)
                        // With data [Small, Large], "Large" gives 1. A value not in data falls
                        // back to unavailablePosition, raised to 0 if negative.
                        defaultSelection = if (idx < 0) unavailablePosition.coerceAtLeast(0) else idx
                        this
                    } catch (e: Exception) {
                        this
                    }
                } else this
            }
        }
    }
}
