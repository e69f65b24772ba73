package app.pager

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import me.zhanghai.android.fastscroll.Predicate

/**
 * RecyclerView-level touch listener that forwards every touch event to the fast scroller's
 * touch [Predicate].
 *
 *  - [onInterceptTouchEvent][RecyclerView.OnItemTouchListener.onInterceptTouchEvent]
 *    returns the result of [Predicate.test].
 *  - [onTouchEvent][RecyclerView.OnItemTouchListener.onTouchEvent]
 *    passes the event to the same callback and ignores the result.
 */
class TouchEventListener(val gestureHandler: Predicate<MotionEvent>) : RecyclerView.SimpleOnItemTouchListener() {

    /**
     * Returning true claims the gesture, so later events go to onTouchEvent and the children
     * receive a cancel.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = gestureHandler.test(e)

    /**
     * Reached only after interception, and the callback's result has no effect here.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureHandler.test(e)
    }
}
