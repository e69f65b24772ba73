/*
 * Builds a form cell chosen by pickerType. Type 1 gives a front/back toggle of two text buttons,
 * type 0 gives a date picker, and any other value gives a drop-down. In the toggle, each click
 * restyles the buttons through styleButtons and moves the current item to the template's layout at
 * the front or back index. It then places the photos again, saves and redraws the preview. The
 * pickers parse a FormField from the uiparam addition and apply the item's stored JSON properties
 * through applyParams. For the pickers, the parent passed to createView must be non-null.
 */
package app.upsell.dynamic

import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import app.cart.dynamic.DynamicItemManager
import app.colors.ColorUtils
import app.designer.AppSettings
import app.display.ScreenUtils
import app.layout3.ScreenConfig.FormField
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DatePickerView
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DropDownPickerViewV2
import org.json.JSONObject

class ToggleOrPickerField constructor(properties: DynamicCellFactory.Properties, val pickerType: Int) :
    DynamicCellFactory(properties) {

    override fun createLayoutParams(): LinearLayout.LayoutParams {
        return when (pickerType) {
            // The toggle row is fixed at 46dp high and fills the width. Other types use the base
            // layout params.
            1 -> LinearLayout.LayoutParams(MATCH_PARENT, ScreenUtils.dp2px(46f))
            else -> super.createLayoutParams()
        }
    }

    override fun createView(parent: LinearLayout?): View {
        return when (pickerType) {
            1 -> {
                // This config supplies the Front button's label and the Back button's text color.
                // Either may be absent.
                val addition = designUiCell.configs["front_back_toggle"]

                LinearLayout(fragment.requireContext()).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                    // The row is captured so each button's click listener can restyle both
                    // siblings.
                    val root = this
                    val padding = ScreenUtils.dp2px(14f)
                    addView(AppCompatTextView(fragment.requireActivity()).apply {
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        gravity = Gravity.CENTER
                        maxLines = 1
                        setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
                        setTextColor(resources.getColor(R.color.text_colors_secondary, null))
                        // The label falls back to "Front" when the config text is null or empty.
                        text = addition?.text?.takeIf { it.isNotEmpty() } ?: "Front"
                        setPadding(padding, 0, padding, 0)
                        setOnClickListener {
                            styleButtons(root, this)

                            // The buttons are restyled before this lookup, so the highlight
                            // changes even when there is no current item.
                            val item = DynamicItemManager.getInstance().getItem(fragment.templateId) ?: return@setOnClickListener
                            val frontLayout = AppSettings.getInstance().getTemplate(item.templateId)?.layouts?.getOrNull(Layout.ID_FRONT_PAGE)
                            item.setTemplateAndLayout(item.templateId, frontLayout?.layoutId)
                            // Photos are placed again in the slots of the new layout.
                            item.assignPhotoSlots()
                            fragment.saveDynamicItemsAndUpdateCartProduct()
                            fragment.refreshPreview(fragment.quadaVik)
                        }
                    }, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT).apply {
                        // The 24dp end margin separates the Front button from the Back button.
                        marginEnd = ScreenUtils.dp2px(24f)
                    })
                    addView(AppCompatTextView(fragment.requireActivity()).apply {
                        setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                        gravity = Gravity.CENTER
                        maxLines = 1
                        // Back starts in the checked style and Front in the unchecked style.
                        setBackgroundResource(R.drawable.shape_button_stroke_checked)
                        // A non-empty hex color from the config is used; otherwise colorPrimary.
                        setTextColor(addition?.color?.takeIf { it.isNotEmpty() }?.let { ColorUtils.colorWithHexString(it) }
                            ?: fragment.requireActivity().resources.getColor(R.color.colorPrimary, null))
                        text = "Back"
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.let { tag = it.layoutId }
                        setPadding(padding, 0, padding, 0)
                        setOnClickListener {
                            styleButtons(root, this)

                            val item = DynamicItemManager.getInstance().getItem(fragment.templateId) ?: return@setOnClickListener
                            val backLayout = AppSettings.getInstance().getTemplate(item.templateId)?.layouts?.getOrNull(Layout.ID_BACK_PAGE)
                            item.setTemplateAndLayout(item.templateId, backLayout?.layoutId)
                            // Photos are placed again in the slots of the new layout.
                            item.assignPhotoSlots()
                            fragment.saveDynamicItemsAndUpdateCartProduct()
                            fragment.refreshPreview(fragment.quadaVik)
                        }
                    }, LinearLayout.LayoutParams(WRAP_CONTENT, MATCH_PARENT))
                }
            }
            0 -> DatePickerView(parent!!.context).apply {
                setViewParams(
                    FormField.fromJson(properties.uiparam?.addition).applyParams(
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties
                    )
                )
            }
            else -> DropDownPickerViewV2(parent!!.context).apply {
                setViewParams(
                    FormField.fromJson(properties.uiparam?.addition).applyParams(
                        DynamicItemManager.getInstance().getItem(fragment.templateId)?.properties
                    )
                )
            }
        }
    }

    /**
     * The properties string is JSON keyed by formKey. If it fails to parse, the field is returned
     * unchanged.
     */
    fun FormField.applyParams(properties: String?): FormField {
        return when (pickerType) {
            0 -> {
                if (properties != null) {
                    try {
                        // optJSONObject returns null when the key is missing or is not an object,
                        // so extra is then set to null.
                        extra = JSONObject(properties).optJSONObject(formKey)
                        this
                    } catch (e: Exception) {
                        this
                    }
                } else this
            }
            else -> {
                if (properties != null) {
                    try {
                        val selectedId = JSONObject(properties).optString(formKey)
                        // The stored value is matched against each entry's id. For example, ids
                        // [a, b, c] with stored "c" set defaultSelection to 2.
                        dataList?.firstOrNull() { it.id == selectedId }?.also {
                            // Only indexes above 0 are written, so a match on the first entry or
                            // no match keeps the FormField's own defaultSelection.
                            dataList.indexOf(it).takeIf { it > 0 }?.also { defaultSelection = it }
                        }
                        this
                    } catch (e: Exception) {
                        this
                    }
                } else this
            }
        }
    }

    companion object {

        // Highlights the selected child button and resets the others
        @JvmStatic
        fun styleButtons(root: LinearLayout, view: AppCompatTextView) {
            // Every child of root is cast to AppCompatTextView, so the row must contain only text
            // views. The clicked view is found by identity, not equality.
            for (i in 0 until root.childCount) {
                (root.getChildAt(i) as AppCompatTextView).apply {
                    if (this === view) {
                        setBackgroundResource(R.drawable.shape_button_stroke_checked)
                        setTextColor(root.resources.getColor(R.color.colorPrimary, null))
                    } else {
                        setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
                        setTextColor(root.resources.getColor(R.color.text_colors_secondary, null))
                    }
                }
            }
        }
    }
}
