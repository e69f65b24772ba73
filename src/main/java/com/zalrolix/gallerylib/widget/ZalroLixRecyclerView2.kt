/*
 * Starts drag selection only when a touch that began on an image item moves onto the next or
 * previous adapter position, and that position is also an image. The move must also go further
 * sideways than half that item's width, at less than 30 degrees from horizontal, while the list is
 * not scrolling. Once active, each move reports the selected range to dragSelectListener and
 * starts or stops auto-scroll in the top and bottom hotspots. Up and cancel reset that shared
 * state, and any event the drag does not take is passed to dispatchTouchEventSuper.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import app.gallery6.GalleryItem
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.asin
import kotlin.math.sqrt

class ZalroLixRecyclerView2 : ZalroLixRecyclerView {
    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    /**
     * Set on ACTION_DOWN, so the horizontal test during a move measures from where the current
     * touch began.
     */
    var touchStartX = 0.0f
    /**
     * Paired with touchStartX; only the vertical distance from it feeds the angle check.
     */
    var touchStartY = 0.0f

    /**
     * Returns true, consuming the event, while a drag selection is active; otherwise the event
     * goes on to dispatchTouchEventSuper, and with an empty or missing adapter every event does.
     */
    override fun handleDragSelectTouch(ev: MotionEvent): Boolean {
        val adapter = adapter
        val itemCount = adapter?.itemCount ?: 0

        if (itemCount <= 0) {
            return dispatchTouchEventSuper(ev)
        }

        if (ev.action == MotionEvent.ACTION_DOWN) {
            val view = findChildViewUnder(ev.x, ev.y)
            val position = if (view != null) getChildAdapterPosition(view) else RecyclerView.NO_POSITION
            touchStartX = ev.x
            touchStartY = ev.y
            // The anchor is kept only when none is set and the item is an image, so a touch
            // starting on a non-image leaves initialSelection at -1 and no later move can start a
            // drag.
            if (position != RecyclerView.NO_POSITION && initialSelection == -1 && isImagePosition(position)) {
                initialSelection = position
                lastDraggedIndex = position
            }
            return dispatchTouchEventSuper(ev)
        }

        if (ev.action == MotionEvent.ACTION_MOVE) {
            val view = findChildViewUnder(ev.x, ev.y)
            val position = if (view != null) getChildAdapterPosition(view) else RecyclerView.NO_POSITION

            val downX = ev.x
            val downY = ev.y
            // Half the width of the child under the finger, so a 360 px cell needs more than 180
            // px of sideways travel; with no child under the finger it falls back to 180.
            val threshold: Float = view?.let{it.width / 2.0f} ?: 180.0f

            // The finger must have left the anchor item, and SCROLL_STATE_IDLE keeps a fling or
            // scroll from starting a selection.
            if (position != RecyclerView.NO_POSITION && lastDraggedIndex != position && initialSelection != -1 && scrollState == SCROLL_STATE_IDLE) {
                    if (abs(position - initialSelection) == 1 && isImagePosition(position)) {
                        if (abs(downX - touchStartX) > threshold) {
                            val Ax = abs(downX - touchStartX)
                            val Ay = abs(downY - touchStartY)
                            // R is above zero here because Ax already exceeds a non-negative
                            // threshold. With Ax 200 and Ay 100, R is about 223.6 and sinA 0.447,
                            // giving an angle of about 26.6 that rounds to 27 and passes. With Ay
                            // 120 the angle rounds to 31, and the drag does not start.
                            val R: Float = sqrt((Ay * Ay + Ax * Ax).toDouble()).toFloat()
                            val sinA = (Ay / R).toFloat()
                            // detect only a near-horizontal direction
                            if (Math.rint(asin(sinA.toDouble()).toFloat() / PI * 180) < 30) {
                                setDragSelectActive(initialSelection)
                            }
                        }
                    }
            }
            // After activation, each later move is consumed by the final return true and no longer
            // reaches the list's own scrolling.
            if (dragSelectActive) {
                if (position != RecyclerView.NO_POSITION && lastDraggedIndex != position) {
                    lastDraggedIndex = position
                    if (dragSelectListener != null) {
                        dragSelectListener!!.onDragSelectChanged(initialSelection, lastDraggedIndex)
                    }
                }
                if (hotspotTopBoundStart <= ev.y && ev.y <= hotspotTopBoundEnd) {
                    inBottomHotspot = false
                    if (!inTopHotspot) {
                        inTopHotspot = true
                        autoScrollHandler.removeCallbacks(autoScrollRunnable)
                        autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
                    }
                    // Equals (hotspotTopBoundEnd - y) / 2 with integer division, so the speed
                    // grows toward the top edge: with bounds 0 and 100, y = 20 gives 40.
                    autoScrollVelocity = ((hotspotTopBoundEnd - hotspotTopBoundStart - (ev.y - hotspotTopBoundStart)).toInt() / 2)
                } else if (hotspotBottomBoundStart <= ev.y && ev.y <= hotspotBottomBoundEnd) {
                    inTopHotspot = false
                    if (!inBottomHotspot) {
                        inBottomHotspot = true
                        autoScrollHandler.removeCallbacks(autoScrollRunnable)
                        autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
                    }
                    // Reduces to (y - hotspotBottomBoundStart) / 2, growing deeper into the
                    // hotspot: a start of 900 and y = 960 give 30.
                    autoScrollVelocity = ((ev.y + hotspotBottomBoundEnd - (hotspotBottomBoundStart + hotspotBottomBoundEnd)).toInt() / 2)
                } else if (inTopHotspot || inBottomHotspot) {
                    autoScrollHandler.removeCallbacks(autoScrollRunnable)
                    inTopHotspot = false
                    inBottomHotspot = false
                }
            } else {
                return dispatchTouchEventSuper(ev)
            }
        } else if (ev.action == MotionEvent.ACTION_UP) {
            // The listener's end callback runs on every up, whether or not a drag was active.
            initialSelection = -1
            lastDraggedIndex = -1
            inTopHotspot = false
            inBottomHotspot = false
            autoScrollHandler.removeCallbacks(autoScrollRunnable)
            if (dragSelectListener != null) {
                dragSelectListener!!.onDragSelectEnd()
            }
            touchStartX = ev.x
            touchStartY = ev.y

            // An up that ends a drag is consumed, so the item under the finger does not also get
            // the release.
            if (dragSelectActive) {
                dragSelectActive = false
            } else {
                return dispatchTouchEventSuper(ev)
            }
        } else if (ev.action == MotionEvent.ACTION_CANCEL) {
            initialSelection = -1
            lastDraggedIndex = -1
            inTopHotspot = false
            inBottomHotspot = false
            autoScrollHandler.removeCallbacks(autoScrollRunnable)
            if (dragSelectListener != null) {
                dragSelectListener!!.onDragSelectEnd()
            }
            dragSelectActive = false
            return dispatchTouchEventSuper(ev)
        } else {
            // Other actions are swallowed while dragging.
            if (!dragSelectActive) {
                return dispatchTouchEventSuper(ev)
            }
        }
        return true
    }

    /**
     * Returns false when the adapter is not a BaseQuickAdapter, when the position is outside its
     * data, or when the item is not a GalleryItem, because the exception from the index or cast is
     * caught.
     */
    fun isImagePosition(position : Int): Boolean {
        if (adapter !is BaseQuickAdapter<*, *>)
            return false
        return  try {
            (adapter as? BaseQuickAdapter<*, *>)?.let {
                (it.data[position] as GalleryItem).isImageType()
            }
            ?: false
        } catch(e: Exception) { false }
    }

    /**
     * The early return fires onDragSelectStart once per drag, even though later qualifying moves
     * call this again.
     */
    override fun setDragSelectActive(from: Int) {
        if (dragSelectActive) {
            return
        }
        dragSelectActive = true
        if (dragSelectListener != null) {
            dragSelectListener!!.onDragSelectStart(from)
        }
    }
}
