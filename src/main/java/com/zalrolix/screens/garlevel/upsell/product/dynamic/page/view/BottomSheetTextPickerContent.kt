/*
 * Renders a picker panel made of a vertical RecyclerView of SizeOption rows plus cancel and select
 * buttons, and reports the outcome through an optional SelectCallbacks. setData supplies the rows,
 * and row clicks go to a PickerSelectionListener built around this view. The select button reads
 * selectPosition to look up the chosen option.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.BottomSheetTextPickerBinding
import bralaro.PickerSelectionListener
import bralaro.SizeOption
import bralaro.SizeOptionAdapter

class BottomSheetTextPickerContent(
    context: Context,
    attrs: AttributeSet?,
) : ConstraintLayout(context, attrs) {

    lateinit var adapter: SizeOptionAdapter

    var selectListener: SelectCallbacks? = null

    var selectPosition: Int? = null

    var binding: BottomSheetTextPickerBinding

    init {
        binding = BottomSheetTextPickerBinding.inflate(LayoutInflater.from(context), this, true)

        adapter = SizeOptionAdapter(context)
        val layoutManager = LinearLayoutManager(context)
        binding.recyclerView.adapter = adapter
        binding.recyclerView.layoutManager = layoutManager
        adapter.itemClickListener = PickerSelectionListener(this)
        // Cancel invokes only onDismiss. Nothing is reported when selectListener is null.
        binding.cancel.setOnClickListener {
            selectListener?.let {
                it.onDismiss?.invoke()
            }
        }
        // selectPosition and adapter.items must both be non-null here, or the !! operators throw.
        // The three callbacks then run in the order onDeselect, onSelect, onDismiss, each with the
        // same index and option.
        binding.select.setOnClickListener {
            selectListener?.let {
                it.onDeselect?.invoke(selectPosition!!, adapter.items!![selectPosition!!])
                selectListener?.onSelect?.invoke(selectPosition!!, adapter.items!![selectPosition!!])
                selectListener?.onDismiss?.invoke()
            }
        }
    }

    /**
     * Replaces the whole list and rebinds every row.
     */
    fun setData(datas: List<SizeOption>) {
        adapter.items = datas
        adapter.notifyDataSetChanged()
    }

    constructor(context: FragmentActivity) : this(context, null)

    class SelectCallbacks(
        var onSelect: ((position: Int, option: SizeOption) -> Unit)?,
        var onDeselect: ((position: Int, option: SizeOption) -> Unit)?,
        var onDismiss: (() -> Unit)?
    )

    companion object {
        const val NO_VALUE = 0
    }

}
