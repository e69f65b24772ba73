/*
 * A single selectable tile that shows a ProductOption's trimmed description as its title, with the
 * option's subtitle below it. It swaps its background drawable to match a checked flag.
 */
package com.zalrolix.views.quadavik

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import com.zalrolix.screens.garlevel.upsell.ProductOption
import com.zalrolix.fpuk.R
import app.binding2.SizePickerSquareUnitBinding

class  SquareItemUnit: ConstraintLayout {
    val binding: SizePickerSquareUnitBinding
    var checked = false
    lateinit var info: ProductOption

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        binding = SizePickerSquareUnitBinding.inflate(LayoutInflater.from(context), this, true)
    }
    constructor(context: Context):this(context, null)

    fun bindInfo(info: ProductOption){
        // Subtitle text auto-sizes uniformly between 8sp and 20sp in 1sp steps to fit the tile.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(binding.subtitle, 8, 20,1,TypedValue.COMPLEX_UNIT_SP)
        this.info = info
        binding.title.text = info.des.trim()
        binding.subtitle.text = info.subtitle
    }

    fun updateChecked(c: Boolean) {
        // Returns early when the state is unchanged, so the background is only reset on a
        // transition.
        if(checked == c)
            return

        checked = c
        if(checked) {
            binding.root.setBackgroundResource(R.drawable.shape_button_stroke_checked)
        }else {
            binding.root.setBackgroundResource(R.drawable.shape_button_stroke_unchecked)
        }
    }
}
