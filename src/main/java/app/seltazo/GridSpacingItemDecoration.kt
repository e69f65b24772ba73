/*
 * Adds gaps to a two-column GridLayoutManager grid, and none under other layout managers.
 * Single-span items get half the spacing on their inner side, so neighbours are a full spacing
 * apart. Multi-span items get only a top gap, and only at position 0.
 */
package app.seltazo

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        if (parent.layoutManager !is GridLayoutManager) {
            return
        }
        val position = parent.getChildAdapterPosition(view)
        val lm = parent.layoutManager as GridLayoutManager
        val spanSize = lm.spanSizeLookup.getSpanSize(position)
        val lm2 = parent.layoutManager as GridLayoutManager
        val firstSpanSize = lm2.spanSizeLookup.getSpanSize(0)

        if (spanSize != 1) {
            // Full-width item
            if (position == 0) {
                outRect.set(0, spacing, 0, 0)
            }
        } else {
            val lm3 = parent.layoutManager as GridLayoutManager
            val spanIndex = lm3.spanSizeLookup.getSpanIndex(position, 2)
            // Positions 0 and 1 get top spacing as a first row only when item 0 is itself
            // single-span, so the two sit side by side.
            if (position < 2 && firstSpanSize == 1) {
                if (spanIndex == 0) {
                    outRect.set(0, spacing, spacing / 2, 0)
                } else {
                    outRect.set(spacing / 2, spacing, 0, 0)
                }
            } else if (spanIndex == 0) {
                outRect.set(0, 0, spacing / 2, 0)
            } else {
                outRect.set(spacing / 2, 0, 0, 0)
            }
        }
    }
}
