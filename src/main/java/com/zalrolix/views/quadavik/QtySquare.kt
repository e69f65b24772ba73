/*
 * Shows a quantity tile whose title is a fixed string resource and whose subtitle is the price and
 * quantity of its QtyInfo, joined by a space.
 */
package com.zalrolix.views.quadavik

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.zalrolix.fpuk.R
import app.binding2.SizePickerSquareUnitBinding
import androidx.core.view.children

class QtySquare(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {
    lateinit var info: QtyInfo
    private val binding = SizePickerSquareUnitBinding.inflate(LayoutInflater.from(context), this, true)

    fun bindData(info: QtyInfo){
        this.info = info
        binding.title.text = context.resources.getString(R.string.str_quality)
        binding.subtitle.text = "${info.price} ${info.quantity}"
    }

    /**
     * Requires a prior bindData, or it throws. It replaces info with a copy that carries the new
     * quantity and rebinds, so both text views are rewritten.
     */
    fun updateQuantity(quantity: Int) {
        if(!this::info.isInitialized) {
            throw IllegalStateException("please call bindData(info:QtyInfo) before call this function")
        }
        info = info.copy(quantity = quantity)
        bindData(info)
    }

    /**
     * Passes the enabled state to the inflated root and to each of its direct children.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        binding.root.isEnabled = enabled
        binding.root.children.forEach { it.isEnabled = enabled }
    }
}
