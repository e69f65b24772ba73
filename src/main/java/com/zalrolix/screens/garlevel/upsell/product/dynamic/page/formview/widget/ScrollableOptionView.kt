/*
 * A horizontal strip of option tiles. setRecyclerViewAdapter must run first: it wires the adapter,
 * spacing, layout manager and tile sizing. bindData then fills the strip from a ScrollableOptions.
 * onItemSelected marks only the item at the chosen index as selected and redraws the list.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding2.SeriesPcuOptionsBinding
import app.core3.AppState
import app.display.ScreenUtils
import app.product.DeviceType
import app.recycler.ViewBindingAdapter
import app.recycler.ViewBindingHolder
import app.ui.widgets.OptionItem
import app.ui.widgets.ScrollableOptions
import com.zalrolix.fplib.workflow.selectphoto.common.LinearItemDecoration

class ScrollableOptionView (context: Context, attributeSet: AttributeSet?): ConstraintLayout(context, attributeSet) {
    val binding: SeriesPcuOptionsBinding = SeriesPcuOptionsBinding.inflate(LayoutInflater.from(context), this, true)
    val recyclerView: RecyclerView = binding.itemsRecycler
    /**
     * Set by setRecyclerViewAdapter; bindData throws IllegalStateException while it is unset.
     */
    lateinit var adapter: ViewBindingAdapter<*, out OptionItem>
    var selectedPosition: Int = -3
    lateinit var data: ScrollableOptions

    fun bindData(data: ScrollableOptions) {
        if (!this::adapter.isInitialized) {
            throw IllegalStateException("please call setRecyclerViewAdapter before call this method")
        }
        this.data = data
        binding.personalizationKey.text = data.title
        adapter.setItems(data.options as List<Nothing>)
    }

    fun onItemSelected(view: View, index: Int, item: OptionItem) {
        this.selectedPosition = index
        // Every item is rewritten, so the old selection is cleared; an index outside the list
        // leaves nothing selected.
        for ((i, option) in adapter.items.withIndex()) {
            option.selected = i == this.selectedPosition
        }
        // A full refresh redraws every tile, since any of them may have changed state.
        adapter.notifyDataSetChanged()
    }

    fun setRecyclerViewAdapter(adapter: ViewBindingAdapter<*, out OptionItem>) {
        this.adapter = adapter
        // Each call adds one more decoration on top of any already attached.
        recyclerView.addItemDecoration(LinearItemDecoration(ScreenUtils.dp2px(8f), 0, 1))
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        adapter.bindCallback = object : Function2<ViewBindingHolder<*>, Int, Unit>{
            override fun invoke(holder: ViewBindingHolder<*>, index: Int) {
                // Width example: on a 1080 px wide screen where 16 dp is 48 px, a PAD_3x4 device
                // gets 1080 / 4.3 - 48 = 203 px and others get 1080 / 3.3 - 48 = 279 px, truncated
                // by toInt; the height is three quarters of that, 152 or 209 px.
                val params: ViewGroup.LayoutParams = holder.itemView.layoutParams
                // Item width is a fraction of the screen width, narrower on pads
                params.width = if (AppState.getDeviceType() == DeviceType.PAD_3x4)
                    (ScreenUtils.getScreenWidth(context) / 4.3 - ScreenUtils.dp2px(16f)).toInt()
                else
                    (ScreenUtils.getScreenWidth(context) / 3.3 - ScreenUtils.dp2px(16f)).toInt()
                params.height = (params.width * 0.75).toInt()
                holder.itemView.layoutParams = params
            }
        }
    }
}
