/*
 * Shows a quantity tile whose subtitle is the count followed by a unit word. bindData2 stores the
 * info and fills both texts. updateQuantity copies a new count into that stored info and
 * re-renders, so bindData2 must run first.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import app.core3.AppState
import app.binding2.SizePickerSquareUnitBinding
import com.zalrolix.fpuk.R
import bralaro.QtyInfo

class QtySquare(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs)
{

    val binding:SizePickerSquareUnitBinding = SizePickerSquareUnitBinding.inflate(LayoutInflater.from(context),this,true)
    lateinit var info:QtyInfo

    constructor(context: Context) : this(context, null)

    /**
     * Passes the state to the inflated root and its direct children only, not to deeper
     * descendants.
     */
    override fun setEnabled(enabled: Boolean)
    {
        super.setEnabled(enabled)
        binding.root.isEnabled = enabled
        binding.root.children.forEach {
            it.isEnabled = enabled
        }
    }

    fun updateQuantity(quantity: Int) {
        if (!::info.isInitialized) throw IllegalStateException("please call bindData(info:QtyInfo) before call this function")
        info = info.copy(qty = quantity)
        bindData2(info)
    }

    @SuppressLint("SetTextI18n")
    fun bindData2(info:QtyInfo) = with(binding)
    {
        this@QtySquare.info = info
        title.text = context.resources.getString(R.string.str_quality)
        // A supplied plural pair uses one for a count of 1 and other for anything else, so 3 gives
        // "3 " + other; without a pair, the plurals resource chooses.
        subtitle.text = "${info.qty} "+ (info.plural?.let {
            if (info.qty == 1) it.one else it.other
        }?: AppState.getApplication().resources.getQuantityString(info.plurals,info.qty))
    }

}
