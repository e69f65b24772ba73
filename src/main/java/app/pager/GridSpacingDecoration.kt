package app.pager

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.ItemDecoration] that adds spacing between grid items.
 *
 *  - The **first** column gets `left = spacing`, `right = spacing / 2`.
 *  - The **last** column gets `left = spacing / 2`, `right = spacing`.
 *  - **Interior** items get `left = spacing / 2`, `right = spacing / 2`.
 *  - The **first row** of items gets `top = spacing`.
 *  - `bottom` is **never** set.
 *  - Items that span the whole row get no offsets.
 *
 * @param spacing the full inter-item gap in pixels
 */
class GridSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Read once on the first call, so a later spanCount change is not picked up.
     */
    var spanCount = -1

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (spanCount == -1) {
            spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: -1
        }
        val pos = parent.getChildAdapterPosition(view)
        val spanSize = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup?.getSpanSize(pos) ?: 1
        // Items spanning the whole row get no offsets.
        if (spanSize == spanCount) return
        val lp = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        val col = lp.spanIndex % spanCount
        // Example: 3 spans of size 1 means positions 0–2 get top spacing.
        if (pos < spanCount / spanSize) outRect.top = spacing
        when (col) {
            0 -> {
                outRect.left = spacing
                // Halves truncate: spacing 9 gives 4, so interior gaps are 8.
                outRect.right = spacing / 2
            }
            // The column where an item ends at the row's end. With 4 spans of size 2 this is
            // column 2.
            spanCount - spanSize -> {
                outRect.left = spacing / 2
                outRect.right = spacing
            }
            else -> {
                outRect.left = spacing / 2
                outRect.right = spacing / 2
            }
        }
    }
}
