/*
 * Gives each item of a RecyclerView under a LinearLayoutManager a fixed left and top offset. The
 * offset along the scroll axis is set to zero for layout positions below from. The rect is then
 * passed to the optional block.
 */
package com.zalrolix.fplib.workflow.selectphoto.common

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * LayoutManager方向，HORIZONTAL 左右滑动 | VERTICAL 上下滑动
 * Attention: LayoutManage如果是 GridLayoutManager 和 GridLayoutManager的子类 则无法正确分割
 *
 */
class LinearItemDecoration(
        private val spaceX: Int,
        private val spaceY: Int,
        val from: Int,
        val block: ((Rect, View, RecyclerView, RecyclerView.State) -> Unit)? = null
) : RecyclerView.ItemDecoration() {

    constructor(space: Int) : this(space, space, 0)

    constructor(space: Int, from: Int) : this(space, space, from)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A GridLayoutManager passes this cast because it extends LinearLayoutManager, but these
        // offsets take no account of spans.
        val layoutManager: LinearLayoutManager = parent.layoutManager as LinearLayoutManager
        // 获取view的position
        val position = parent.getChildLayoutPosition(view)
        val orientation: Int = layoutManager.orientation
        when (orientation) {
            RecyclerView.HORIZONTAL -> {
                // With from 1 and spaceX 8, item 0 gets left 0 and item 1 gets left 8, while every
                // item gets top spaceY.
                if (position < from) {
                    outRect.left = 0
                } else {
                    outRect.left = spaceX
                }
                outRect.top = spaceY
            }
            RecyclerView.VERTICAL -> {
                // In vertical mode the cross-axis left gap applies to every item, including those
                // below from.
                outRect.left = spaceX
                if (position < from) {
                    outRect.top = 0
                } else {
                    outRect.top = spaceY
                }
            }
        }
        block?.invoke(outRect, view, parent, state)
    }
}
