/*
 * Shows a form field as a spinner of string options and reports the selected entry as the form
 * value. setViewParams fills the adapter, applies the default selection and only then attaches the
 * item-selected listener. getSelectedContent turns the current item into a value through the
 * field's valueMap and falls back to the shown text. One position can be marked unavailable, and
 * choosing it yields an empty value, which isValid treats as missing when the field is required
 * and shown.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ArrayAdapter
import android.widget.TextView
import com.zalrolix.fpuk.R
import app.binding2.PickerViewBinding
import app.ui3.toVisibility
import app.layout3.ScreenConfig.FormField
import app.ui.widgets.DropDownItemSelectedListener
import java.util.Calendar

/**
 * Form widget with a drop-down picker.
 */
class DropDownPickerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : BaseFormWidget(context, attrs, defStyleAttr) {
	
	val titleView: TextView
		get() = binding.pickerTitle
	val subTitleView: TextView
		get() = binding.pickerSubTitle
	val binding = PickerViewBinding.inflate(LayoutInflater.from(context), this, true)
	
	/**
	 * Position taken from unavailablePosition whose selection counts as no value; null turns that
	 * check off.
	 */
	var initialPosition: Int? = null
	var currentPosition = 0
	
	override fun setViewParams(params: FormField) {
		super.setViewParams(params)
		formKey = params.formKey
		titleView.text = params.title
		subTitleView.text = params.subTitle
		subTitleView.visibility = (!params.subTitle.isNullOrEmpty()).toVisibility()
		initialPosition = params.unavailablePosition
		val data = params.data
		val defaultIndex = params.defaultSelection
		binding.picker.adapter = ArrayAdapter(context, R.layout.md_simple_spinner_dropdown_item, data.toTypedArray())
		binding.picker.setSelection(defaultIndex, true)
		currentPosition = defaultIndex
		binding.picker.onItemSelectedListener = DropDownItemSelectedListener(this)
	}
	
	override fun isValid() : Boolean {
		// Passes when the field is optional, has a value, or is hidden.
		return !required || getFormValue().isNotEmpty() || !show
	}
	
	override fun getFormValue(): String {
		return if (show) getSelectedContent() else ""
	}
	
	fun getSelectedContent(): String {
		val selectedPosition = binding.picker.selectedItemPosition
		return if (initialPosition == null || selectedPosition != initialPosition) {
			params.valueMap?.get(binding.picker.selectedItem) as String?
					?: (binding.picker.selectedItem?.toString() ?: "")
		} else {
			""
		}
	}
	
	companion object {
		@JvmStatic
		fun generateYearList(yearsBeforeNow : Int, yearAdd : Int) : List<String> {
			return IntRange(Calendar.getInstance().get(Calendar.YEAR) - yearsBeforeNow, Calendar.getInstance().get(Calendar.YEAR))
				.map { (it + yearAdd).toString() }.reversed()
		}
	}
}
