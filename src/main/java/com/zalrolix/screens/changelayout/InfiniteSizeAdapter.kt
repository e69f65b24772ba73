/*
 * Turns a finite list into an endless pager once it holds more than loopThreshold items. It does
 * this by reporting Int.MAX_VALUE items and folding each bound position back into the list.
 */
package com.zalrolix.screens.changelayout

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.pager2.PageCountAdapter

class InfiniteSizeAdapter<T, H: RecyclerView.ViewHolder>(
    private var listData: List<T>,
    private var onCreateViewHolder: ViewHolderCreator<H>,
    private var onBindViewHolder: ViewHolderBinder<H>
) : PageCountAdapter<H>() {

    var loopThreshold = 2

    override fun getPageCount(): Int {
        return listData.size
    }

    override fun getItemCount(): Int {
        val count = getPageCount()
        // With 3 items and the default threshold of 2 the count is Int.MAX_VALUE; with 2 or fewer
        // it is the real size.
        return if (count > loopThreshold) Int.MAX_VALUE else count
    }

    override fun onBindViewHolder(holder: H, position: Int) {
        val pageSize = getPageCount()
        if(pageSize <= 0)
            return
        // For example, 3 pages and position 7 bind page 1; the isLooping flag matches the choice
        // made in getItemCount.
        val normalizePos = position % pageSize
        onBindViewHolder.bindViewHolder(holder, normalizePos, getPageCount() > loopThreshold)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): H {
        return onCreateViewHolder.createViewHolder(parent) as H
    }

    fun getItems(): List<T> {
        return listData
    }

    /**
     * Does not notify observers; the caller must call notifyDataSetChanged afterward, as
     * setLayoutData does.
     */
    fun setItems(listData: List<T>) {
        this.listData = listData
    }
}
