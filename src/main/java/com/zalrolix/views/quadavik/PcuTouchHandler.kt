/*
 * Turns the touches on a layout into higher-level gestures for registered listeners, after first
 * routing each touch to a child view. onTouch hit-tests the registry's touchable views on
 * ACTION_DOWN and forwards the rest of the stream to the chosen child. Only when that child is a
 * PCUPhotoView does an event reach the gesture stage. That stage recognizes single taps, double
 * taps, two long-press steps, drags and horizontal flings. It uses delayed messages on
 * TapMessageHandler for timed events and keeps copies of the last down and up events.
 */
package com.zalrolix.views.quadavik

import android.annotation.SuppressLint
import android.graphics.RectF
import android.os.Handler
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import app.core3.AppState
import app.display.ScreenUtils
import app.log.Logger
import app.quadavik.callbacks.TouchableViewRegistry
import app.util6.ViewUtils
import java.lang.ref.WeakReference
import java.util.Calendar
import kotlin.math.abs
import kotlin.math.sqrt

class PcuTouchHandler(private val view: DistortFrameLayout) : View.OnTouchListener {


    /**
     * downRawX/Y are overwritten with the raw position of every event that reaches gesture
     * detection, so they hold the latest position rather than the down position.
     */
    private var downRawX: Int = 0
    private var downRawY: Int = 0
    /**
     * lastRawX/Y hold the raw position of the most recent DOWN or POINTER_DOWN, and
     * isBeyondTouchSlop measures from them.
     */
    private var lastRawX: Int = 0
    private var lastRawY: Int = 0

    /**
     * The local x and wall-clock time of the most recent down, which give the fling distance and
     * speed on release.
     */
    private var downX: Int = 0
    private var lastDownTime: Long = 0

    /**
     * Set when a long-press message is handled, checked on UP to report onLongPressUp, and cleared
     * on each DOWN.
     */
    private var longPressFired: Boolean = false


    /**
     * Copies obtained with MotionEvent.obtain, because the framework reuses the event object it
     * passes in; each old copy is recycled before it is replaced.
     */
    private var lastDownEvent: MotionEvent? = null
    private var lastUpEvent: MotionEvent? = null


    /**
     * Becomes true once a move goes more than 10 dp from the down point and stays true until UP,
     * so later small moves keep being reported.
     */
    private var isDragging: Boolean = false
    /**
     * Makes sure the stored down event goes to listeners at most once per press, before the first
     * drag or extra-pointer event.
     */
    private var pressNotified: Boolean = false


    /**
     * True when the current raw position is more than 30 px from the last down on either axis; a
     * down at (100,100) and a move to (120,135) counts, because 35 > 30.
     */
    private val isBeyondTouchSlop: Boolean
        get() = abs(lastRawX - downRawX) > 30 || abs(lastRawY - downRawY) > 30


    /**
     * Every callback loop walks this list in insertion order, and JvmField exposes it directly so
     * callers can add listeners.
     */
    @JvmField val listeners = ArrayList<GestureListener>()

    /**
     * Holds the parent, the candidate child views, the child chosen on DOWN and whether that
     * child's events are forwarded; all of it is shared across the events of one gesture.
     */
    private val touchableRegistry = TouchableViewRegistry()
    /**
     * Carries the delayed messages: 0 is a pending single tap, 1 is the short long press at 600 ms
     * and 2 is the long one at 1000 ms.
     */
    internal var handler: Handler = TapMessageHandler(this)

    /**
     * Time of the last DOWN; an UP within 250 ms of it schedules a single tap. It is reset to 0
     * after UP or a second pointer, so no tap is scheduled then.
     */
    private var lastTapTime: Long = 0

    /**
     * The local down position; taps and drags are judged by the straight-line distance from it,
     * and a double tap reports it.
     */
    internal var downTouchX: Float = 0f
    internal var downTouchY: Float = 0f
    private var isDoubleTap: Boolean = false

    /**
     * A squared pixel distance, so two downs count as a double tap only when they are closer than
     * 100 px.
     */
    private var doubleTapDistanceSq = 10000
    /**
     * Wall-clock time of the last delivered single tap; another single tap within 600 ms is
     * dropped.
     */
    private var lastSingleTagTime: Long = 0


    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds it, so
     * every timed gesture callback runs on that thread.
     */
    private class TapMessageHandler internal constructor(owner: PcuTouchHandler) : Handler() {

        /**
         * A weak reference, so queued delayed messages do not keep the touch handler reachable;
         * once the handler is collected, messages are ignored at the get() call.
         */
        internal var owner: WeakReference<PcuTouchHandler> = WeakReference<PcuTouchHandler>(owner)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            val touch = owner.get() ?: return

            try {
                // Message 0 is the deferred single tap; it reports the stored down event, not the
                // up event.
                if (msg.what == 0) {
                    val downEvent = touch.lastDownEvent ?: return

                    if (System.currentTimeMillis() - touch.lastSingleTagTime < 600) {
                        return
                    }

                    Logger.d(TAG, "onSingleTag")
                    for (listener in touch.listeners) {
                        listener.onSingleTap(downEvent)
                    }
                    touch.lastSingleTagTime = System.currentTimeMillis()
                } else if (msg.what == 1) {
                    Logger.d(TAG, "onLongPress_S")
                    for (listener in touch.listeners) {
                        listener.onLongPressShort(touch.lastDownEvent)
                    }
                    touch.longPressFired = true
                    if (hasMessages(2)) {
                        removeMessages(2)
                    }
                } else if (msg.what == 2) {
                    Logger.d(TAG, "onLongPress_L")
                    for (listener in touch.listeners) {
                        listener.onLongPressLarge(touch.lastDownEvent)
                    }
                    touch.longPressFired = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * Passes the event unchanged to each listener and ignores the Boolean each listener returns.
     */
    private fun notifyTouch(view: View?, event: MotionEvent) {
        Logger.d(TAG, event.toString())
        for (listener in listeners) {
            listener.onTouchEvent(event)
        }
    }

    /**
     * Sends the stored down event first, so listeners that track a drag or a multi-touch gesture
     * see where it began.
     */
    private fun notifyPressStart(view: View?) {
        val event = lastDownEvent
        if (!pressNotified && event != null) {

            // in order to track touch event from beginning
            for (listener in listeners) {
                listener.onTouchEvent(event)
            }
            pressNotified = true
        }
    }

	/**
	 * Works in two stages. The first routes the event to a child view and, when forwarding
	 * applies, returns true at once so gesture detection is skipped. The second detects gestures
	 * and always returns true, so this listener consumes every event. v must be a ViewGroup,
	 * otherwise the cast throws ClassCastException.
	 */
	@SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {

        // Press ....
        this.touchableRegistry.parent = v as ViewGroup
        val forward: Boolean
        when (event.actionMasked) {
            // The hit test runs only on DOWN; later events go to the child picked here until UP or
            // CANCEL.
            MotionEvent.ACTION_DOWN -> {
                var touchedView: View? = null
                // Searching from the end of the list means a later entry wins when regions
                // overlap.
                for (i in this.touchableRegistry.touchableViews.indices.reversed()) {
                    val view = this.touchableRegistry.touchableViews[i]
                    //When detected current view was actually touches ....
                    val touchedRegion = RectF(view.x - 20, view.y - 20, view.x + view.width + 20, view.y + view.height + 20)
                    if (touchedRegion.contains(event.x, event.y)) {
                        if (view !is PCUTextView) {
                            touchedView = view
                            //we need break the for loop after find touched view
                            break
                        }

                        // a text view is only taken when its visible caption is hit
                        val captionView = view.captionView
                        if (captionView != null && view.isCaptionVisible) {
                            val captionRegion = RectF(captionView.x - 20, captionView.y - 20, captionView.x + captionView.width + 20, captionView.y + captionView.height + 20)
                            // The caption region is tested against the event mapped into the text
                            // view's coordinates, not the parent's.
                            val parentEvent = ViewUtils.transformEventForChildren(event, this.touchableRegistry.parent, view)
                            if (captionRegion.contains(parentEvent.x, parentEvent.y)) {
                                // captionview has priority.
                                touchedView = view
                                break
                            }
                        }
                    }
                }
                // touchedView stays null when a text view's caption is missed, or when no view is
                // hit at all.
                this.touchableRegistry.touchedView = touchedView
                // Forwarding is off only for a PCUPhotoView; a null touchedView also gives true,
                // so a touch that hits nothing skips gesture detection entirely.
                this.touchableRegistry.forwardTouches = touchableRegistry.touchedView !is PCUPhotoView
                forward = this.touchableRegistry.forwardTouches

                val view = this.touchableRegistry.touchedView
                if (forward && view != null) {
                    view.dispatchTouchEvent(ViewUtils.transformEventForChildren(event, this.touchableRegistry.parent, this.touchableRegistry.touchedView))
                }
            }

            // up ....
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // For a photo view both terms are false, so the event falls through to gesture
                // detection, and touchedView stays set until the next DOWN replaces it.
                forward = this.touchableRegistry.forwardTouches || this.touchableRegistry.touchedView !is PCUPhotoView
                if (forward) {
                    val view = this.touchableRegistry.touchedView
                    if (view != null) {
                        view.dispatchTouchEvent(ViewUtils.transformEventForChildren(event, this.touchableRegistry.parent, this.touchableRegistry.touchedView))
                    }
                    this.touchableRegistry.touchedView = null
                }
            }

            // move and other actions ....
            else -> {
                // Follows the same rule as UP: other children receive the move, while a photo view
                // leaves it to the gesture stage.
                forward = this.touchableRegistry.forwardTouches || this.touchableRegistry.touchedView !is PCUPhotoView
                val view = this.touchableRegistry.touchedView
                if (forward && view != null) {
                    view.dispatchTouchEvent(ViewUtils.transformEventForChildren(event, this.touchableRegistry.parent, this.touchableRegistry.touchedView))
                }
            }
        }

        // Past this point, only events of a gesture that began on a PCUPhotoView remain.
        if (forward) {
            return true
        }


        downRawX = event.rawX.toInt()
        downRawY = event.rawY.toInt()

        val action = event.action and MotionEvent.ACTION_MASK
        // Stopping the parent from intercepting lets this view receive the whole gesture; CANCEL
        // gives interception back to the parent.
        if (this.view.getParent() != null) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                this.view.getParent().requestDisallowInterceptTouchEvent(true)
            } else if (action == MotionEvent.ACTION_CANCEL) {
                this.view.getParent().requestDisallowInterceptTouchEvent(false)
            }
        }

        //Gesture detect --- tap
        if (action == MotionEvent.ACTION_DOWN) {
            pressNotified = false
            longPressFired = false

            //first down cancel all up task
            val hasTapUp = handler.hasMessages(0)
            if (hasTapUp) {
                handler.removeMessages(0)
            }

            //double tag check
            if (lastDownEvent != null && lastUpEvent != null && hasTapUp) {
                val d = event.eventTime - lastUpEvent!!.eventTime
                if (d in 40..DOUBLE_TAP_TIMEOUT) {
                    val deltaX = lastDownEvent!!.x.toInt() - event.x.toInt()
                    val deltaY = lastDownEvent!!.y.toInt() - event.y.toInt()

                    isDoubleTap = deltaX * deltaX + deltaY * deltaY < doubleTapDistanceSq
                } else {
                    isDoubleTap = false
                }
            } else {
                isDoubleTap = false
            }


            lastDownEvent?.recycle()
            lastDownEvent = MotionEvent.obtain(event)
            isDragging = false
            lastTapTime = System.currentTimeMillis()
            downTouchX = event.x
            downTouchY = event.y
        } else if (action == MotionEvent.ACTION_UP) {
            var upEvent = MotionEvent.obtain(event)
            // The straight-line distance from the down point; under 10 dp the release counts as a
            // tap.
            val offsetX = sqrt((event.x - downTouchX) * (event.x - downTouchX) + (event.y - downTouchY) * (event.y - downTouchY).toDouble()).toFloat()
            if (offsetX < ScreenUtils.dipToPixels(AppState.getApplication(), 10f)) {
                // A double tap is reported at once with the second down's position; the earlier
                // pending single tap was already cancelled on DOWN.
                if (isDoubleTap) {
                    Logger.d(TAG, "onDoubleTag")
                    for (listener in listeners) {
                        listener.onDoubleTap(downTouchX.toInt(), downTouchY.toInt())
                    }
                } else {
                    //delay for single click and double click
                    if (System.currentTimeMillis() - lastTapTime <= 250) {
                        val msg = Message.obtain()
                        msg.what = 0
                        upEvent.recycle()
                        upEvent = MotionEvent.obtain(event)
                        handler.removeMessages(0)
                        handler.sendEmptyMessageDelayed(0, DOUBLE_TAP_TIMEOUT.toLong())
                        lastTapTime = 0
                    }
                }

                // A long press that had no drag reports its release separately.
                if (longPressFired && !isDragging) {
                    Logger.d(TAG, "onLongPressUp")
                    longPressFired = false
                    for (listener in listeners) {
                        listener.onLongPressUp(event)
                    }
                }
                // A drag that ends back within 10 dp of its start still gets its closing UP
                // delivered.
                if (isDragging) {
                    notifyTouch(v, event)
                    isDragging = false
                }

            } else {
                // Releases more than 10 dp away are passed through as raw touches.
                notifyTouch(v, event)
            }
            // This copy of the up event sets the timing for the next DOWN's double-tap check.
            lastUpEvent?.recycle()
            lastUpEvent = upEvent
            isDoubleTap = false
            lastTapTime = 0
        } else if (action == MotionEvent.ACTION_MOVE) {
            val offsetX = sqrt((event.x - downTouchX) * (event.x - downTouchX) + (event.y - downTouchY) * (event.y - downTouchY).toDouble()).toFloat()
            // Once dragging has started, every move is forwarded, even if the pointer comes back
            // near the start.
            if (offsetX > ScreenUtils.dipToPixels(AppState.getApplication(), 10f) || isDragging) {
                notifyPressStart(v)
                isDragging = true
                notifyTouch(v, event)
            }
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second pointer rules out a scheduled tap for this gesture and starts the reporting
            // of raw touches.
            lastTapTime = 0
            notifyPressStart(v)
            notifyTouch(v, event)
        } else if (action == MotionEvent.ACTION_CANCEL) {
            // Cancel clears every pending tap and long-press message, so nothing fires after the
            // gesture is abandoned.
            if (handler.hasMessages(1)) {
                handler.removeMessages(1)
            }
            if (handler.hasMessages(2)) {
                handler.removeMessages(2)
            }
            if (handler.hasMessages(0)) {
                handler.removeMessages(0)
            }
            if (isDragging) {
                notifyTouch(v, event)
            }
        } else {
            // Other actions, such as POINTER_UP, go straight to the listeners.
            notifyTouch(v, event)
        }


        //Gesture detect -- fling & long press
        val actiondown = event.action and MotionEvent.ACTION_MASK
        // In the second stage, a down restarts long-press timing. Only a single-finger DOWN
        // schedules the two long-press messages, at 600 and 1000 ms; POINTER_DOWN only cancels
        // them.
        if (actiondown == MotionEvent.ACTION_DOWN || actiondown == MotionEvent.ACTION_POINTER_DOWN) {

            this.view.getParent().requestDisallowInterceptTouchEvent(true)

            lastRawX = event.rawX.toInt()
            lastRawY = event.rawY.toInt()

            downX = event.x.toInt()
            lastDownTime = Calendar.getInstance().timeInMillis
            if (handler.hasMessages(1)) {
                handler.removeMessages(1)
            }
            if (handler.hasMessages(2)) {
                handler.removeMessages(2)
            }
            if (actiondown == MotionEvent.ACTION_DOWN && event.pointerCount == 1) {
                handler.sendEmptyMessageDelayed(1, 600)
                handler.sendEmptyMessageDelayed(2, 1000)
            }

            return true
        }

        var deltaTime: Long
        when (actiondown) {
            MotionEvent.ACTION_MOVE -> {
                this.view.getParent().requestDisallowInterceptTouchEvent(true)
                // Moving more than 30 px on either axis cancels any pending long press.
                if (isBeyondTouchSlop) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1)
                    }
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2)
                    }
                }
                return true
            }

            MotionEvent.ACTION_CANCEL -> {
                if (view.getParent() != null) {
                    view.getParent().requestDisallowInterceptTouchEvent(false)
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_POINTER_UP -> {
                this.view.getParent().requestDisallowInterceptTouchEvent(true)
                // Milliseconds since the most recent down, used both for the long-press cut-off
                // and for the fling speed.
                deltaTime = Calendar.getInstance().timeInMillis - lastDownTime
                if (isBeyondTouchSlop) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1)
                    }
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2)
                    }
                } else if (deltaTime <= 600) {
                    if (handler.hasMessages(1)) {
                        handler.removeMessages(1)
                    }
                    if (handler.hasMessages(2)) {
                        handler.removeMessages(2)
                    }
                }

                // fling - left / right
                val range = 100.0f
                val velocity = 800.0f
                val deltaX = event.x - downX

                // Speed in px/s. A down at x=500 released at x=350 after 150 ms gives 150 / 150 ×
                // 1000 = 1000 > 800, and a leftward travel of 150 > 100, so onFlingLeft fires. A
                // deltaTime of 0 makes the float division infinite, which leaves only the 100 px
                // check, or gives NaN and no fling when deltaX is also 0.
                val velocityX = abs(deltaX / deltaTime * 1000)
                if (velocityX > velocity) {
                    // At most one of these two checks can hold, because leftward and rightward
                    // travel have opposite signs.
                    if (downX - event.x > range) {
                        for (listener in listeners) {
                            listener.onFlingLeft()
                        }
                    }
                    if (deltaX > range) {
                        for (listener in listeners) {
                            listener.onFlingRight()
                        }
                    }

                    return true
                }
                return true
            }
        }
        return true
    }

    companion object {

        private val TAG = PcuTouchHandler::class.java.simpleName

        /**
         * The system double-tap timeout in ms, read once when the class loads; it bounds both the
         * double-tap window and the single-tap delay.
         */
        private val DOUBLE_TAP_TIMEOUT = ViewConfiguration.getDoubleTapTimeout()
    }

    /**
     * The callbacks this handler delivers. onTouchEvent receives the raw events for drags,
     * multi-touch and wide releases, and its result is not used.
     */
    interface GestureListener {
        fun onFlingRight()

        fun onFlingLeft()

        fun onSingleTap(event: MotionEvent?)

        fun onDoubleTap(x: Int, y: Int)

        fun onLongPressShort(event: MotionEvent?)

        fun onLongPressLarge(event: MotionEvent?)

        fun onLongPressUp(event: MotionEvent?)

        fun onTouchEvent(event: MotionEvent?): Boolean
    }
}
