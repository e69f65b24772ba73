package app.pager

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * [RecyclerView.ItemDecoration] that adds horizontal spacing between items.
 *
 * With `includeEdges` the first item also gets spacing on its left and every item
 * gets spacing on its right; without it every item but the last gets spacing on its right.
 *
 * **Note:** Currently hardcoded to `includeEdges = true`.
 *
 * @param spacing the spacing in pixels
 */
class LinearSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    val includeEdges = true

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        val currentPos = parent.getChildAdapterPosition(view)

        if (includeEdges) {
            // Example: spacing 8 and three items gives lefts 8, 0, 0 and rights 8, 8, 8.
            if (currentPos == 0) {
                outRect.left = spacing
            }
            // Top and bottom are never set.
            outRect.right = spacing
        } else {
            // With no adapter lastPos is -1, so every item gets right spacing.
            val itemCount = parent.adapter?.itemCount ?: 0
            val lastPos = itemCount - 1
            if (currentPos != lastPos) {
                outRect.right = spacing
            }
        }
    }
}
