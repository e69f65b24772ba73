/*
 * Binds shipping option lists in shopping cart RecyclerViews. The first call on a list gives it an
 * auto-measuring linear layout with nested scrolling off and a new ShippingAdapter; later calls
 * swap the data into that adapter and refresh it, so mcType only applies on the first call. List,
 * empty view and footer visibility then follow whether the data is empty.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui3.LayoutParamsUtils
import listeners.ShippingAdapter
import listeners.ShippingListItem

/** Shared RecyclerView binding for shopping-cart shipping lists. */
object ShoppingCartShippingListUtils {

    /**
     * Binds a [ShippingAdapter] to [list], syncs visibility for list/empty/footer,
     * and reuses existing adapters when possible.
     */
    @JvmStatic
    fun bindShippingList(
        list: RecyclerView?,
        data: List<ShippingListItem>,
        emptyView: View?,
        footerView: View?,
        mcType: Int,
    ) {
        val adapter = list?.getAdapter()
        if (adapter == null) {
            list?.setNestedScrollingEnabled(false)
            list?.setLayoutManager(object : LinearLayoutManager(list.getContext()) {
                override fun isAutoMeasureEnabled(): Boolean = true
            })
            list?.setAdapter(ShippingAdapter(data, mcType))
        } else if (adapter is ShippingAdapter) {
            adapter.dataList = data
            adapter.notifyDataSetChanged()
        }

        list?.setVisibility(LayoutParamsUtils.toVisibility(data.isNotEmpty()))
        emptyView?.setVisibility(LayoutParamsUtils.toVisibility(data.isEmpty()))
        // The footer copies the empty view's visibility, and stays visible when there is no empty
        // view.
        footerView?.setVisibility(emptyView?.visibility ?: View.VISIBLE)
    }
}
