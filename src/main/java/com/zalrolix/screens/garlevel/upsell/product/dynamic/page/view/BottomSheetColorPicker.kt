/*
 * Shows a bottom-sheet dialog with a color picker wheel tied to a brightness slider, starting at
 * the given initial color. Callers set colorListener and clickListener before the view is created,
 * because onCreateView reads each of them once. Color changes go to colorListener. The select
 * button dismisses the sheet and then forwards its click.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import colorpicker.ColorPickerCallback
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrolix.fpuk.R
import app.binding2.BottomColorPickerBinding
import com.skydoves.colorpickerview.listeners.ColorListener

class BottomSheetColorPicker(private val initialColor: Int = -1) : BottomSheetDialogFragment() {

    lateinit var binding: BottomColorPickerBinding

    var colorCallback: ColorPickerCallback? = null

    var clickListener: View.OnClickListener? = null
    var colorListener: ColorListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.CustomBottomSheetDialogTheme)
        // With cancelling turned off, back presses and outside taps do not close the sheet, so
        // only the select and cancel buttons dismiss it.
        isCancelable = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = BottomColorPickerBinding.inflate(inflater, null, false)

        val colorPickerView = binding.colorPickerView
        val brightnessSlideBar = binding.brightnessSlideBar
        colorPickerView.attachBrightnessSlider(brightnessSlideBar)

        binding.colorPickerView.setInitialColor(initialColor)
        binding.colorPickerView.setColorListener(colorListener)

        binding.selectButton.setOnClickListener{ v ->
            dismiss()
            clickListener?.onClick(v)
        }
        binding.cancelButton.setOnClickListener{ v ->
            dismiss()
        }

        return binding.root
    }

    companion object {
        const val NO_VALUE = 0
    }
}
