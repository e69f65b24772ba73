/*
 * Shows one horizontal row of option items for a TemplateNode, inflating its options layout into
 * itself and exposing that layout's RecyclerView. setRecyclerViewAdapter must be called before
 * anything reads adapter, because until then the lateinit field is unset. The fragment writes data
 * and selectedPosition, and it finds the row again through its tag.
 */
package com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrolix.fplib.workflow.selectphoto.common.LinearItemDecoration
import app.binding2.SeriesPcuOptionsBinding
import app.display.ScreenUtils
import app.galnovio.TemplateNode
import androidx.viewbinding.ViewBinding
import app.recycler.ViewBindingAdapter

class SeriesPcuCategoryView(context: Context, attrs: AttributeSet?)
    : ConstraintLayout(context, attrs) {

    /**
     * Starts at -3, which is outside the range of valid item indexes, so at first no item position
     * matches it.
     */
    var selectedPosition: Int = -3
    val binding: SeriesPcuOptionsBinding
    lateinit var adapter: ViewBindingAdapter<out ViewBinding, TemplateNode>
    lateinit var data: TemplateNode
    val recyclerView: RecyclerView

    init {
        binding = SeriesPcuOptionsBinding.inflate(LayoutInflater.from(context), this, true)
        recyclerView = binding.itemsRecycler
    }

    fun setRecyclerViewAdapter(adapter: ViewBindingAdapter<out ViewBinding, TemplateNode>) {
        this.adapter = adapter
        recyclerView.addItemDecoration(
            LinearItemDecoration(ScreenUtils.dp2px(16f), 0, 1))
        recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // In the bind callback below, a 1080 px wide screen where 16 dp is 48 px gives each item
        // 1080 / 2.8 − 48 ≈ 337.7, which becomes 337 px, so about 2.8 items fit across the screen.
        // Each item is 95 dp tall.
        recyclerView.adapter = adapter
        // Sizes every item to a fixed share of the screen width.
        adapter.bindCallback = { holder, _ ->
            val itemView = holder.itemView
            val layoutParams = itemView.layoutParams
            layoutParams.width = (ScreenUtils.getScreenWidth(context) / 2.8 - ScreenUtils.dp2px(16f)).toInt()
            layoutParams.height = ScreenUtils.dp2px(95f)
            itemView.layoutParams = layoutParams
        }
    }

    companion object {

        private const val defaultIndex = 0
    }

}
