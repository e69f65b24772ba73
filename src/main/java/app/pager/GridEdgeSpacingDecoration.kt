package app.pager

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.ItemDecoration] that spreads the spacing evenly over the columns of a grid.
 *
 * The `includeEdges` flag controls whether the left/right edges receive spacing as well.
 * Items that span the whole row get no offsets.
 *
 * **Note:** Currently hardcoded to `includeEdges = true`.
 *
 * @param spacing the total gap between adjacent columns in pixels
 */
class GridEdgeSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    /**
     * Read once on the first call, so a later spanCount change is not picked up.
     */
    var spanCount = -1
    val includeEdges = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (spanCount == -1) {
            spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: -1
        }
        val pos = parent.getChildAdapterPosition(view)
        val spanSize = (parent.layoutManager as? GridLayoutManager)?.spanSizeLookup?.getSpanSize(pos) ?: 1
        if (spanSize == spanCount) return
        val lp = view.layoutParams as? GridLayoutManager.LayoutParams ?: return
        // A multi-span item uses its starting column.
        val col = lp.spanIndex % spanCount
        if (includeEdges) {
            // Example: spacing 12, 3 columns gives left/right of 12/4, 8/8 and 4/12. Gaps and
            // edges are all 12, and every item gets 16 in total, so columns stay equal width.
            outRect.left = spacing - col * spacing / spanCount
            outRect.right = (col + 1) * spacing / spanCount
        } else {
            outRect.left = col * spacing / spanCount
            outRect.right = spacing - (col + 1) * spacing / spanCount
        }
    }
}
