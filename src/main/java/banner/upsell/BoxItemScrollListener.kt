/*
 * Tracks which item the box pager snaps to as it scrolls, and moves the page indicator to match.
 * The adapter is infinite-size, so its positions can exceed the real page count and are folded
 * back into range.
 */
package banner.upsell

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.alnoro.jallator.workflow.pages.selectbox.BoxItemView
import com.zalrolix.screens.changelayout.InfiniteSizeAdapter

class BoxItemScrollListener(
    val layoutHelper: SnapHelper, val boxView: BoxItemView<Any, RecyclerView.ViewHolder>,
    val adapter: InfiniteSizeAdapter<Any, RecyclerView.ViewHolder>
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        val layoutManager = boxView.binding.pager.layoutManager
        val snapView = layoutHelper.findSnapView(layoutManager)
        val layoutParams = snapView?.layoutParams
        if (layoutParams != null) {
            // Keep the page indicator in sync with the snapped item
            val position = (layoutParams as RecyclerView.LayoutParams).bindingAdapterPosition
            val count = adapter.getPageCount()
            // With a zero page count the modulo would throw, so the indicator is left unchanged.
            if (count != 0) {
                // For example, adapter position 7 with 3 pages gives indicator index 1.
                val index = position % count
                boxView.binding.indicator.setCurrentItem(index)
            }
        }
    }
}
