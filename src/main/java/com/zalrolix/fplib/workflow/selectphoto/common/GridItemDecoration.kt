/*
 * Sets item spacing for a RecyclerView under a GridLayoutManager, reading span count, span index
 * and orientation on every getItemOffsets call. Items before fromPosition get no offsets from this
 * class. After that, addFirst chooses between full left and top gaps on every item and gaps split
 * in halves between neighbouring spans. An optional block runs last.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 网格item间距，fromPosition之前的item不设置间距
 */
class GridItemDecoration(
    val spaceX: Int,
    val spaceY: Int,
    val addFirst: Boolean,
    val fromPosition: Int,
    val block: ((Rect, View, RecyclerView, RecyclerView.State) -> Unit)? = null
) : RecyclerView.ItemDecoration() {
    /**
     * Uses one space for both axes, starts at position 0 and sets no block.
     */
    constructor(space: Int, addFirst: Boolean) : this(space, space, addFirst, 0)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Both casts throw ClassCastException when the view or layout manager does not come from a
        // GridLayoutManager.
        val layoutParams: GridLayoutManager.LayoutParams = view.layoutParams as GridLayoutManager.LayoutParams
        val layoutManager: GridLayoutManager = parent.layoutManager as GridLayoutManager
        val spanCount: Int = layoutManager.spanCount
        val column: Int = layoutParams.spanIndex
        val position: Int = parent.getChildAdapterPosition(view)
        val orientation = layoutManager.orientation
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                if (position >= fromPosition) {
                    when (addFirst) {
                        false -> {
                            // With spaceY 10 and three spans, span 0 gets bottom 5, span 1 gets
                            // top 5 and bottom 5, and span 2 gets top 5, so neighbours sit 10
                            // apart and the outer edges get 0.
                            when (column) {
                                0 -> {
                                    outRect.bottom = spaceY / 2
                                }
                                // With a single span, index 0 matches the first branch, so that
                                // item only gets the bottom half.
                                spanCount - 1 -> {
                                    outRect.top = spaceY / 2
                                }
                                else -> {
                                    outRect.bottom = spaceY / 2
                                    outRect.top = spaceY / 2
                                }
                            }
                            outRect.left = spaceX
                        }
                        true -> {
                            outRect.left = spaceX
                            outRect.top = spaceY
                        }
                    }
                }
            }
            RecyclerView.VERTICAL -> {
                if (position >= fromPosition) {
                    when (addFirst) {
                        false -> {
                            // Columns split the same way: with spaceX 10 and spanCount 3, the
                            // items get right 5, then left 5 and right 5, then left 5.
                            when (column) {
                                0 -> {
                                    outRect.right = spaceX / 2
                                }
                                spanCount - 1 -> {
                                    outRect.left = spaceX / 2
                                }
                                else -> {
                                    outRect.right = spaceX / 2
                                    outRect.left = spaceX / 2
                                }
                            }
                            outRect.top = spaceY
                        }
                        // Every item gets a full left and top gap, so the first column and first
                        // row are inset too.
                        true -> {
                            outRect.left = spaceX
                            outRect.top = spaceY
                        }
                    }
                }
            }
        }
        // Runs after the built-in offsets, so it can override them.
        block?.invoke(outRect, view, parent, state)
    }
}
