/*
 * Builds a TextWithTipsView from the form-field config in the uiparam addition. The view is
 * prefilled from the template's stored item properties: the properties string is parsed as JSON,
 * and the value under the field's formKey goes into config.extra before setViewParams.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import app.layout3.ScreenConfig
import app.cart.dynamic.DynamicItemManager
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextWithTipsView
import org.json.JSONObject

class TextWithTipsFactory(factoryProperties: DynamicCellFactory.Properties) : DynamicCellFactory(factoryProperties) {
    override fun createView(parent: LinearLayout?): View {
        // The parent must be non-null here, because its context builds the view.
        val textWithTips = TextWithTipsView(parent!!.context, null)
        var config = ScreenConfig.FormField.fromJson(properties.uiparam?.addition)
        val value = DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties
        if (value != null) {
            // A parse failure is swallowed, so the view is still built with extra as fromJson left
            // it.
            try {
                config.extra = JSONObject(value).optString(config.formKey)
            } catch (ignore: Exception) {
            }
        }
        textWithTips.setViewParams(config)
        return textWithTips
    }
}
