package app.pager

import android.graphics.Canvas
import android.graphics.Rect
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.fastscroll.FastScroller
import me.zhanghai.android.fastscroll.Predicate
import app.scroller.SectionNameProvider

/**
 * Fast-scroll view helper for a vertical [RecyclerView] with a linear layout manager,
 * whose content is a header, rows of equal height and a footer.
 *
 * Subclasses describe that layout through [getRowCount], [getRowHeight], [getHeaderSize],
 * [getFooterSize], [getOffsetForPosition] and [getRowForPosition].
 */

abstract class FastScrollHandler(
    val recyclerView: RecyclerView,
    val sectionProvider: SectionNameProvider?
) : FastScroller.ViewHelper {

    /**
     * Reused by getScrollOffset() on each call instead of allocating a new Rect.
     */
    val viewBounds = Rect()

    //〓 Section & callbacks 〓//

    /** Section name of the first visible item, or null. */
    override fun getPopupText(): CharSequence? {
        val section = sectionProvider ?: return null
        // Returns null when there is no provider or no child is laid out.
        val pos = getFirstVisiblePosition()
        return if (pos != RecyclerView.NO_POSITION) section.getSectionName(pos) else null
    }

    /** Runs [onScrollChanged] whenever the list scrolls. */
    override fun addOnScrollChangedListener(onScrollChanged: Runnable) {
        recyclerView.addOnScrollListener(ScrollCallbackListener(onScrollChanged))
    }

    /** Forwards the list's touch events to [onTouchEvent]. */
    override fun addOnTouchEventListener(onTouchEvent: Predicate<MotionEvent>) {
        recyclerView.addOnItemTouchListener(TouchEventListener(onTouchEvent))
    }

    /** Total scrollable height in pixels. */
    override fun getScrollRange(): Int {
        val count  = getRowCount()
        val height = if (count != 0) getRowHeight() else 0
        // Example: padding 10 + 10, header 100, 5 rows of 200, footer 50 gives 1170. With no rows
        // or zero height, padding is left out.
        return if (count != 0 && height != 0)
            (recyclerView.paddingTop + getHeaderSize() +
                    count * height + getFooterSize() + recyclerView.paddingBottom
                    )
        else
            getHeaderSize() + getFooterSize()
    }

    /** Scrolls the list so that the content at [offset] pixels is at the top. */
    override fun scrollTo(offset: Int) {
        recyclerView.stopScroll()
        // Offset measured from where content starts, below the top padding.
        val scrollY = offset - recyclerView.paddingTop
        val rowHeight = getRowHeight()
        val headerSize = getHeaderSize()
        var row = 0
        // While still inside the header, row stays 0.
        if (scrollY >= headerSize) {
            // Example: header 100, rowHeight 200, scrollY 550 gives row 2.
            row = maxOf(0, (scrollY - getHeaderSize()) / rowHeight)
        }
        // Zero or negative, the distance above the row top. With the numbers above, row 2 starts
        // at 300, so this is -250.
        val rowOffset = (if (row == 0) 0 else getHeaderSize() + (row - 1) * rowHeight) - scrollY
        val position = getOffsetForPosition(row)
        val lm = (recyclerView.layoutManager as? LinearLayoutManager)
            ?.takeIf { it.orientation == RecyclerView.VERTICAL }
        // Without a vertical LinearLayoutManager nothing scrolls.
        lm?.scrollToPositionWithOffset(position, rowOffset - recyclerView.paddingTop)
    }

    //〓 Pre-draw 〓//

    /** Runs [onPreDraw] through an item decoration of the list. */
    override fun addOnPreDrawListener(onPreDraw: Runnable) {
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
                onPreDraw.run()
            }
        })
    }

    //〓 Scroll offset & first visible position 〓//

    /** Current scroll offset in pixels. */
    override fun getScrollOffset(): Int {
        val position = getFirstVisiblePosition()
        // -1 occurs only with no children, when position is also NO_POSITION.
        val top = if (recyclerView.childCount == 0) -1 else {
            val firstView = recyclerView.getChildAt(0)
            // Includes decoration offsets and margins. It is negative when the first child is
            // partly scrolled off.
            recyclerView.getDecoratedBoundsWithMargins(firstView, viewBounds)
            viewBounds.top
        }
        val row = getRowForPosition(position)
        if (row == RecyclerView.NO_POSITION) return 0
        val viewSize = getRowHeight()
        val firstViewPosition = if (row == 0)
            recyclerView.paddingTop
        else
            (recyclerView.paddingTop + getHeaderSize() + (row - 1) * viewSize)
        // Example: row 3, padding 0, header 100, height 200 gives 500. With top -40 the result is
        // 540.
        return firstViewPosition - top
    }

    /**
     * Adapter position of child 0. NO_POSITION when the list has no children or no vertical
     * LinearLayoutManager.
     */
    fun getFirstVisiblePosition(): Int {
        if (recyclerView.childCount == 0) return RecyclerView.NO_POSITION
        val view = recyclerView.getChildAt(0) ?: return RecyclerView.NO_POSITION
        val lm = (recyclerView.layoutManager as? LinearLayoutManager)
            ?.takeIf { it.orientation == RecyclerView.VERTICAL }
            ?: return RecyclerView.NO_POSITION
        return lm.getPosition(view)
    }

    //〓 Layout description supplied by subclasses 〓//

    /** Total number of rows */
    abstract fun getRowCount(): Int

    /** Height of one row in pixels */
    abstract fun getRowHeight(): Int

    /** Size of the header region in pixels */
    abstract fun getHeaderSize(): Int

    /** Size of the footer region in pixels */
    abstract fun getFooterSize(): Int

    /** Adapter position to scroll to for the row index [position]. */
    abstract fun getOffsetForPosition(position: Int): Int

    /** Row index for an adapter position, or -1. */
    abstract fun getRowForPosition(position: Int): Int
}
