/*
 * Wraps a single scrollable child inside a ViewPager2 and decides, gesture by gesture, whether
 * ancestors may intercept touches. On down it records the start point and blocks interception.
 * Once movement passes the touch slop, it releases the ancestors if the gesture runs across the
 * pager's axis, or if the child cannot scroll further in the dragged direction. The decision logic
 * only runs when the child can scroll at all along the pager's axis. The return value always comes
 * from `super`, so the decision is expressed through `requestDisallowInterceptTouchEvent`.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.absoluteValue
import kotlin.math.sign

class NestedScrollableHost(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var touchSlop = 0
    private var initialX = 0f
    private var initialY = 0f

    /**
     * Only the first child is consulted; with no children every scroll check returns false.
     */
    private val child: View? get() = if (childCount > 0) getChildAt(0) else null

    /**
     * Walks up the parent chain to the nearest ViewPager2 ancestor and returns null if there is
     * none.
     */
    private val parentViewPager: ViewPager2?
        get() {
            var v: View? = parent as? View
            while (v != null && v !is ViewPager2) {
                v = v.parent as? View
            }
            return v as? ViewPager2
        }


    init {
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    }

    private fun canChildScroll(delta: Float, orientation: Int): Boolean {
        // The sign is flipped because a finger moving right or down scrolls content toward its
        // start: a delta of +30 becomes direction -1, checked with `canScrollHorizontally(-1)`.
        val direction = -delta.sign.toInt()
        return when (orientation) {
            // 0 and 1 are the values of ViewPager2 ORIENTATION_HORIZONTAL and
            // ORIENTATION_VERTICAL.
            0 -> child?.canScrollHorizontally(direction) ?: false
            1 -> child?.canScrollVertically(direction) ?: false
            else -> throw IllegalArgumentException()
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        parentViewPager?.apply {
            // Only handle the gesture when the child can scroll along the pager's orientation
            when {
                // Checks both directions, because -1f tests direction 1 and 1f tests direction -1.
                canChildScroll(-1f, orientation) || canChildScroll(1f, orientation) -> {
                    // Only down and move are handled; up and cancel leave the saved start point
                    // until the next down.
                    when (ev.action) {
                        MotionEvent.ACTION_DOWN -> {
                            initialX = ev.x
                            initialY = ev.y
                            // The request goes to the immediate parent and propagates up through
                            // every ancestor, including the pager.
                            this@NestedScrollableHost.parent.requestDisallowInterceptTouchEvent(true)
                        }

                        MotionEvent.ACTION_MOVE -> {
                            val dx = ev.x - initialX
                            val dy = ev.y - initialY
                            val isVpHorizontal = orientation == ViewPager2.ORIENTATION_HORIZONTAL

                            // Movement along the pager's orientation counts half, so diagonal
                            // gestures are treated as perpendicular to the pager.
                            val scaledDx = dx.absoluteValue * if (isVpHorizontal) .5f else 1f
                            // Example: a horizontal pager with dx = 40 and dy = 30 gives scaledDx
                            // = 20 and scaledDy = 30. With a slop of 24, 30 passes the threshold,
                            // and since scaledDy > scaledDx the gesture counts as perpendicular.
                            val scaledDy = dy.absoluteValue * if (isVpHorizontal) 1f else .5f

                            if (scaledDx > touchSlop || scaledDy > touchSlop) {
                                if (isVpHorizontal == (scaledDy > scaledDx)) { // Gesture is perpendicular, allow all parents to intercept
                                    this@NestedScrollableHost.parent.requestDisallowInterceptTouchEvent(false)
                                } else { // Gesture is parallel, query child if movement in that direction is possible
                                    // Passes the raw signed delta along the pager's axis so that
                                    // the direction of the drag is tested.
                                    if (canChildScroll(
                                            if (isVpHorizontal) dx else dy,
                                            orientation
                                        )
                                    ) { // Child can scroll, disallow all parents to intercept
                                        this@NestedScrollableHost.parent.requestDisallowInterceptTouchEvent(true)
                                    } else { // Child cannot scroll, allow all parents to intercept
                                        this@NestedScrollableHost.parent.requestDisallowInterceptTouchEvent(false)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
