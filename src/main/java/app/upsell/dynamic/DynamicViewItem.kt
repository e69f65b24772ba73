/*
 * Builds one form widget for a dynamic page: type 0 gives an IconScrollOptions and any other type
 * a TextWithErrorTipsView. Both read a FormField from the cell's uiparam addition and fill its
 * extra from the template item's properties JSON through applyJsonParam. Both get the base layout
 * params plus 8dp top and bottom margins. Each when branch holds the same steps, so a change for
 * one widget type has to be made in its own branch.
 */
package app.upsell.dynamic

import android.view.View
import android.widget.LinearLayout
import app.cart.dynamic.DynamicItemManager
import app.layout3.ScreenConfig.FormField
import app.display.ScreenUtils
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.IconScrollOptions
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.TextWithErrorTipsView
import org.json.JSONObject

/**
 * 类描述：表单类控件工厂
 * @see TextWithErrorTipsView
 * @see IconScrollOptions
 */
class DynamicViewItem(properties: DynamicCellFactory.Properties, val type: Int) : DynamicCellFactory(properties) {

    override fun createView(parent: LinearLayout?): View {
        return when(type) {
            TYPE_ICON_SCROLL_OPTIONS -> {
                // parent must not be null, since the !! throws otherwise; a template with no
                // stored item gives null JSON, and extra is left as parsed.
                IconScrollOptions(parent!!.context, null).apply {
                    val params = applyJsonParam(FormField.fromJson(properties.uiparam?.addition),
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties)
                    setViewParams(params)
                    // The qualified receiver picks this factory's createLayoutParams, not a member
                    // of the view with the same name.
                    layoutParams = this@DynamicViewItem.createLayoutParams()
                }
            }
            else -> {
                TextWithErrorTipsView(parent!!.context, null).apply {
                    val params = applyJsonParam(FormField.fromJson(properties.uiparam?.addition),
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties)
                    setViewParams(params)
                    layoutParams = this@DynamicViewItem.createLayoutParams()
                }
            }
        }
    }

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        return when(type) {
            TYPE_ICON_SCROLL_OPTIONS -> {
                // Starts from the base factory params and only sets the vertical margins, with 8dp
                // turned into pixels by dp2px.
                super.createLayoutParams().apply {
                    topMargin = ScreenUtils.dp2px(8f)
                    bottomMargin = ScreenUtils.dp2px(8f)
                }
            }
            else -> {
                super.createLayoutParams().apply {
                    topMargin = ScreenUtils.dp2px(8f)
                    bottomMargin = ScreenUtils.dp2px(8f)
                }
            }
        }
    }

    /**
     * Changes and returns the same FormField. extra becomes the string stored under formKey, or an
     * empty string when that key is absent, as optString gives. A null json, or JSON that fails to
     * parse (the exception is swallowed), leaves extra unchanged.
     */
    fun applyJsonParam(params: FormField, json: String?): FormField {
        when (type) {
            TYPE_ICON_SCROLL_OPTIONS -> {
                try {
                    json?.let {
                        params.extra = JSONObject(it).optString(params.formKey)
                    }
                } catch (_: Exception) {
                }
            }
            else -> {
                try {
                    json?.let {
                        params.extra = JSONObject(it).optString(params.formKey)
                    }
                } catch (_: Exception) {
                }
            }
        }
        return params
    }

    companion object {
        /**
         * The only type value that selects IconScrollOptions; every other value falls to the text
         * view.
         */
        private const val TYPE_ICON_SCROLL_OPTIONS = 0
    }
}
