/*
 * A form widget that wraps a spinner. setViewParams fills the title, the subtitle and an adapter
 * from the field config, then applies the default selection. getFormValue reports the selected
 * entry: it prefers the id of the matching dataList item and falls back to the spinner's selected
 * text. A hidden picker reports an empty value, and isValid accepts that value.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.TextView
import app.binding2.PickerViewBinding
import com.zalrolix.fpuk.R
import app.ui3.toVisibility
import app.layout3.ScreenConfig
import app.ui.widgets.DropDownV2ItemSelectedListener

class DropDownPickerViewV2 @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseFormWidget(context, attrs, defStyle) {

    private val binding: PickerViewBinding =
        PickerViewBinding.inflate(LayoutInflater.from(context), this, true)
    var selectedPosition = 0

    override fun getFormValue(): String {
        // When show is false the value is "", so a hidden picker submits nothing.
        return if (show)
            getSelectedContent()
        else
            ""
    }

    fun getSelectedContent(): String {
        // The spinner's selected position indexes dataList directly, so the adapter entries must
        // follow dataList order. The item's id is returned instead of its display text.
        params.dataList?.get(binding.picker.selectedItemPosition)?.let {
            return it.id
        }
        // This is the fallback when no dataList entry is found. It returns the selected item's
        // text, or "" when nothing is selected.
        return binding.picker.selectedItem?.toString()?.let {
            return it
        } ?: ""
    }

    val titleView: TextView
        get() = binding.pickerTitle

    val subTitleView: TextView
        get() = binding.pickerSubTitle

    override fun setViewParams(params: ScreenConfig.FormField) {
        super.setViewParams(params)
        formKey = params.formKey
        titleView.text = params.title
        subTitleView.text = params.subTitle
        // The subtitle is visible only when it is neither null nor empty.
        subTitleView.visibility = params.subTitle.let { it.isNullOrEmpty() }.not().toVisibility()

        val source = params.dataList
        val position = params.defaultSelection
        binding.picker.adapter = ArrayAdapter(
            context,
            R.layout.md_simple_spinner_dropdown_item,
            source.toTypedArray()
        )
        // The default index is applied before DropDownV2ItemSelectedListener is attached on the
        // line after next.
        binding.picker.setSelection(position, true)
        selectedPosition = position
        binding.picker.onItemSelectedListener = DropDownV2ItemSelectedListener(this)
    }

    /**
     * A required picker passes when it has a non-empty value or is hidden. An optional picker
     * always passes.
     */
    override fun isValid(): Boolean = if (required) {
            getFormValue().isNotEmpty() || show.not()
        } else true

}
