/*
 * Creates a text cell whose kind picks the view: kind 0 gives an empty TextView on the upsell
 * activity, and any other kind gives a TextFieldView set up from the form-field config in the
 * uiparam addition. Before the form field is configured, its extra is filled from the template's
 * stored item properties, which are parsed as JSON and read by the field's formKey.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.cart.dynamic.DynamicItemManager
import app.layout3.ScreenConfig
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextFieldView
import org.json.JSONObject

class TextElementFactory(factoryProperties: DynamicCellFactory.Properties, private val kind: Int) : DynamicCellFactory(factoryProperties) {
    override fun createView(parent: LinearLayout?): View {
        when (kind) {
            0 -> {
                return TextView(fragment.upsellActivity)
            }

            else -> {
                // This branch needs a non-null parent, because the view is built from its context.
                val textFiled = TextFieldView(parent!!.context)
                var config = ScreenConfig.FormField.fromJson(properties.uiparam?.addition)
                val value = DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties
                if (value != null) {
                    // A properties string that is not valid JSON is ignored, and extra keeps
                    // whatever fromJson set; a missing key still sets extra, to optString's
                    // default.
                    try {
                        config.extra = JSONObject(value).optString(config.formKey)
                    } catch (ignore: Exception) {
                    }
                }
                textFiled.setViewParams(config)
                return textFiled
            }
        }
    }
}
