package app.pager

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import app.dispatch2.TaggedCallback

/**
 * RecyclerView-level touch listener that forwards every touch event to a
 * [TaggedCallback].
 *
 *  - [onInterceptTouchEvent][RecyclerView.OnItemTouchListener.onInterceptTouchEvent]
 *    returns the result of [TaggedCallback.onFastScrollTouch].
 *  - [onTouchEvent][RecyclerView.OnItemTouchListener.onTouchEvent]
 *    passes the event to the same callback and ignores the result.
 */
class TouchEventListener(val gestureHandler: TaggedCallback) : RecyclerView.SimpleOnItemTouchListener() {

    /**
     * Returning true claims the gesture, so later events go to onTouchEvent and the children
     * receive a cancel.
     */
    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean = gestureHandler.onFastScrollTouch(e)

    /**
     * Reached only after interception, and the callback's result has no effect here.
     */
    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        gestureHandler.onFastScrollTouch(e)
    }
}
