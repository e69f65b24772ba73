/*
 * Wraps a horizontal RecyclerView into a preview pager that shows one page at a time, with a
 * thumbnail indicator and a notice for empty data. setup must run first, because it creates the
 * adapter, layout manager and offset function that the other members rely on. setLayoutData swaps
 * in a new list. Once there are more pages than the adapter's loop threshold, the adapter reports
 * a huge item count so that paging wraps around. The private scroll listener writes currentIndex
 * from the snapped view, and currentPosition either reads that index back or scrolls to a
 * requested page.
 */
package com.zalrolix.screens.changelayout

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.PagerSnapHelper
import app.binding2.ChangeLayoutPreviewBinding
import app.pager2.IndicatorSyncHelper

class ChangeLayoutPreviewView<T, H : RecyclerView.ViewHolder>(context: Context): FrameLayout(context){

    lateinit var infinitySizeAdapter: InfiniteSizeAdapter<T, H>
        private set
    lateinit var layoutManager: LinearLayoutManager
        private set
    val binding: ChangeLayoutPreviewBinding
    lateinit var getStartOffset: (Int) -> Int
        private set
    var hideIndicatorOnSingle: Boolean = false
        private set
    var lastItem: T? = null
        private set

    /**
     * Number of whole cycles put before the target page when jumping in looping mode, so the pager
     * starts far from position 0 and has room to scroll backward as well as forward.
     */
    private val loopOffset = 5000

    /**
     * Page index within the data, written by the scroll listener after it folds the adapter
     * position.
     */
    var currentIndex = 0

    val currentItem get() = infinitySizeAdapter.getItems()[currentIndex]

    init{
        binding = ChangeLayoutPreviewBinding.inflate(LayoutInflater.from(context), this, true)
    }

    fun setup(
        onCreateViewHolder: ViewHolderCreator<H>,
        onBindViewHolder: ViewHolderBinder<H>,
        hideIndicatorOnSingle: Boolean = false,
        getStartOffset: (Int) -> Int,
    ){
        this.getStartOffset = getStartOffset
        this.hideIndicatorOnSingle = hideIndicatorOnSingle
        infinitySizeAdapter = InfiniteSizeAdapter(emptyList(), onCreateViewHolder, onBindViewHolder)
        layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        binding.rvPager.layoutManager = layoutManager
        binding.rvPager.adapter = infinitySizeAdapter
        val snapHelper = PagerSnapHelper()
        // Snaps scrolling to one page at a time; the scroll listener uses this same helper to find
        // the snapped page.
        snapHelper.attachToRecyclerView(binding.rvPager)
        binding.indicatorThumbnail.attachToRecyclerView(binding.rvPager, IndicatorSyncHelper())
        binding.rvPager.addOnScrollListener(PagerScrollListener(snapHelper, this))
    }

    // Keeps the current index and last item in step with the snapped page.
    private class PagerScrollListener<T, H : RecyclerView.ViewHolder>(private val snapHelper: PagerSnapHelper, private val preview: ChangeLayoutPreviewView<T, H>): RecyclerView.OnScrollListener(){
        /**
         * Runs on every scroll step. It takes the snapped view's adapter position modulo the page
         * count and records the item there; for example, position 20002 with 4 pages gives index
         * 2.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            (snapHelper.findSnapView(preview.binding.rvPager.layoutManager)?.layoutParams as RecyclerView.LayoutParams?)?.let { params ->
                if (preview.infinitySizeAdapter.getPageCount() == 0)
                    // Leaves early while the data is empty, which avoids a modulo by zero.
                    return
                preview.currentIndex = params.bindingAdapterPosition % preview.infinitySizeAdapter.getPageCount()
                preview.lastItem = preview.getData().getOrNull(preview.currentIndex)
            }
        }
    }

    fun getRecyclerView(): View {
        return binding.rvPager
    }

    fun getData(): List<T>{
        return infinitySizeAdapter.getItems()
    }

    fun setLayoutData(listData: List<T>){
        // Captures the item shown before the swap, since currentIndex still refers to the old
        // list.
        lastItem = getData().getOrNull(currentIndex)
        infinitySizeAdapter.setItems(listData)
        // setItems does not notify observers, so this call is what makes the pager rebind.
        infinitySizeAdapter.notifyDataSetChanged()
        binding.rvPager.overScrollMode = RecyclerView.OVER_SCROLL_NEVER
        // More than one page shows the indicator; with one or zero pages it is either removed or
        // keeps its space, depending on hideIndicatorOnSingle.
        binding.indicatorThumbnail.visibility = if(listData.size > 1) View.VISIBLE else if(hideIndicatorOnSingle) View.GONE else View.INVISIBLE
        binding.addMorePhotoNotice.visibility = if(listData.isEmpty()) View.VISIBLE else View.GONE
    }

    var currentPosition: Int
        get(){
            // Folds the snapped page index kept by the scroll listener into the page range, and
            // returns 0 when there is no data.
            return if(infinitySizeAdapter.getPageCount() == 0) 0 else currentIndex % infinitySizeAdapter.getPageCount()
        }
        set(value) {
            if (infinitySizeAdapter.getPageCount() > infinitySizeAdapter.loopThreshold) {
                // Lands on the same page far along the loop: with 4 pages and value 2 this gives
                // 20002, and 20002 % 4 is 2. The start offset then places that page on screen.
                val infinityPosition = infinitySizeAdapter.getPageCount() * (loopOffset) + value
                layoutManager.scrollToPositionWithOffset(infinityPosition, getStartOffset(value))
            } else {
                // With the loop threshold or fewer pages the list is finite, so the plain index is
                // used.
                layoutManager.scrollToPosition(value)
            }
        }

    fun setPreviewBackgroundColor(color: Int){
        binding.previewContainer.setBackgroundColor(color)
    }

}
