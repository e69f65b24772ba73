/*
 * A FrameLayout that inflates SentimentListBinding into itself and shows a vertical RecyclerView
 * of SizeOption rows through a SizeOptionAdapter. Rows are replaced all at once through setData. A
 * row click is passed, with its position and option, to the SelectListener callback.
 */
package com.zalrolix.screens.garlevel.upsell.menu.alrolio

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding2.SentimentListBinding
import bralaro.SizeOption
import bralaro.SizeOptionAdapter

class MDSentimentListView @JvmOverloads constructor(
    context: Context
): FrameLayout(context) {

    var binding: SentimentListBinding
    lateinit var adapter: SizeOptionAdapter

    var selectListener: SelectListener? = null
    class SelectListener(var callback: (Int?, SizeOption) -> Unit)
    var selectPosition: Int? = null


    init {
        val inflater = LayoutInflater.from(context)
        binding = SentimentListBinding.inflate(inflater, this, true)
        adapter = SizeOptionAdapter(this.context)
        val layoutManager = LinearLayoutManager(this.context)
        binding.rv.adapter = adapter
        binding.rv.layoutManager = layoutManager

        // Clicks reach whichever selectListener is set at click time, so one assigned after init
        // still works; with none set, the click is dropped.
        adapter.itemClickListener = SizeOptionAdapter.ItemClickListener { position, option ->
            this@MDSentimentListView.selectListener?.callback?.invoke(position, option)
        }

    }

    /**
     * Replaces the adapter's whole list and signals a full refresh, so every row is rebound rather
     * than diffed; an empty list leaves the view empty.
     */
    fun setData(datas: List<SizeOption>) {
        adapter.items = datas
        adapter.notifyDataSetChanged()
    }

}
