/*
 * Extends RecyclerView with single-finger drag selection that reports the range swept and
 * auto-scrolls near the top and bottom edges, and builds a scale detector whose callbacks disable
 * item views and request a zoom step. Touches pass through the final dispatchTouchEvent. It sends
 * single-pointer events to handleDragSelectTouch while GallerySelection.pendingSelectionChange is
 * set, and all other events to RecyclerView. A drag starts only after setDragSelectActive. After
 * that, MOVE events update lastDraggedIndex and the hotspot flags, and autoScrollRunnable reposts
 * itself on autoScrollHandler until the finger leaves a band or lifts. The band bounds stay zero
 * until onMeasure has run.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.ViewConfiguration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.events.GallerySelection
import app.pager.ViewEnablerRunnable

open class ZalroLixRecyclerView : RecyclerView {
    private var scaling = false
    /**
     * Wall-clock time of onScaleBegin. onScaleEnd subtracts it so that only pinches of 500 ms or
     * less lead to a zoom step.
     */
    private var scaleStartTime: Long = 0

    var zoomListener: ZoomListener?
        get() = null
        set(value) {}

    var dragSelectActive = false
    var dragSelectListener: DragSelectListener? = null
    /**
     * handleDragSelectTouch clears the other flag whenever it sets one, so at most one is true at
     * a time. The runnable reads them to pick the scroll direction.
     */
    var inTopHotspot = false
    var inBottomHotspot = false
    /**
     * Pixel bounds filled by onMeasure. The top band is 0..hotspotSize and the bottom band is the
     * last hotspotSize pixels of the measured height, with both ends inclusive in the checks.
     */
    var hotspotTopBoundStart: Int = 0
    var hotspotTopBoundEnd: Int = 0
    var hotspotBottomBoundStart: Int = 0
    var hotspotBottomBoundEnd: Int = 0

    /**
     * Pixels moved per runnable tick, recomputed on each MOVE from how deep the finger is inside
     * the band.
     */
    var autoScrollVelocity: Int = 0

    private val scaleDetector: ScaleGestureDetector

    /**
     * Handler() binds to the looper of the thread that builds the view. With a 25 ms delay the
     * runnable fires about 40 times a second.
     */
    val autoScrollHandler = Handler()
    val AUTO_SCROLL_DELAY: Long = 25

    val autoScrollRunnable = object : Runnable {
        override fun run() {
            if (inTopHotspot) {
                if (canScrollVertically(-autoScrollVelocity)) {
                    scrollBy(0, -autoScrollVelocity)
                    // Reposts itself only while a full upward step is possible. Near the top, the
                    // else branch makes one final partial scroll and does not repost, so the chain
                    // ends there.
                    autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
                } else {
                    // step up from -autoScrollVelocity until a scroll is possible, stopping at zero
                    var amtLeft = -autoScrollVelocity
                    while(amtLeft < 0 && !canScrollVertically(amtLeft)) {
                        amtLeft += 1
                    }
                    if (amtLeft < 0)
                        scrollBy(0, amtLeft)
                }
            } else if (inBottomHotspot) {
                // Scrolls down and reposts for as long as inBottomHotspot stays set.
                scrollBy(0, autoScrollVelocity)
                autoScrollHandler.postDelayed(this, AUTO_SCROLL_DELAY)
            }
        }
    }

    /**
     * Adapter position last reported to onDragSelectChanged. A value of -1 means nothing has been
     * reported yet in the current drag.
     */
    var lastDraggedIndex = -1
    var initialSelection = -1

    /**
     * Height of each edge band in raw pixels, with no scaling for screen density.
     */
    private val hotspotSize: Int = 100

    /**
     * Each of the three constructors builds the same scale detector, so a change to its callbacks
     * must be copied into all of them.
     */
    constructor(context: Context) : super(context) {
        scaleDetector = ScaleGestureDetector(getContext(), object: ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                // Returning false keeps the detector from updating its previous span. scaleFactor
                // therefore keeps comparing the current span with the span at the gesture's start.
                return false
            }
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                //disable all visible item views
                val layoutManager = getLayoutManager()
                if (layoutManager is GridLayoutManager) {
                    val firstChildIndex = layoutManager.findFirstVisibleItemPosition()
                    // Treats the attached children as consecutive positions starting at the first
                    // visible one. With no children the range is empty.
                    val lastChildIndex = firstChildIndex + childCount - 1
                    for (i in firstChildIndex..lastChildIndex) {
                        layoutManager.findViewByPosition(i)?.isEnabled = false
                    }
                }
                scaling = true
                scaleStartTime = System.currentTimeMillis()
                return true
            }
            override fun onScaleEnd(detector: ScaleGestureDetector) {
                //enable the visible item views again after a delay
                val layoutManager = getLayoutManager()
                if (layoutManager is GridLayoutManager) {
                    val firstChildIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastChildIndex = firstChildIndex + childCount - 1
                    postDelayed(ViewEnablerRunnable(firstChildIndex, lastChildIndex, layoutManager),
                            ViewConfiguration.getLongPressTimeout().toLong())
                }
                val currentTime = System.currentTimeMillis()
                // Only pinches that end within 500 ms of starting change the zoom; slower ones
                // only re-enable the views.
                if (currentTime - scaleStartTime <= 500) {
                    // Example: spreading from a 200 px span to 260 px gives 1.3, and 0.3 > 0.2, so
                    // zoomIn. Closing from 200 px to 150 px gives 0.75, and 0.25 > 0.2, so
                    // zoomOut. Factors between 0.8 and 1.2 do nothing.
                    if (detector.scaleFactor - 1 > 0.2f) { //zoom in
                        zoomListener?.zoomIn()
                    } else if (1- detector.scaleFactor > 0.2f) { //zoom out
                        zoomListener?.zoomOut()
                    }
                }
            }
        })
    }

    /**
     * Builds the same detector as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        scaleDetector = ScaleGestureDetector(getContext(), object: ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                return false
            }
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                //disable all visible item views
                val layoutManager = getLayoutManager()
                if (layoutManager is GridLayoutManager) {
                    val firstChildIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastChildIndex = firstChildIndex + childCount - 1
                    for (i in firstChildIndex..lastChildIndex) {
                        layoutManager.findViewByPosition(i)?.isEnabled = false
                    }
                }
                scaling = true
                scaleStartTime = System.currentTimeMillis()
                return true
            }
            override fun onScaleEnd(detector: ScaleGestureDetector) {
                //enable the visible item views again after a delay
                val layoutManager = getLayoutManager()
                if (layoutManager is GridLayoutManager) {
                    val firstChildIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastChildIndex = firstChildIndex + childCount - 1
                    postDelayed(ViewEnablerRunnable(firstChildIndex, lastChildIndex, layoutManager),
                            ViewConfiguration.getLongPressTimeout().toLong())
                }
                val currentTime = System.currentTimeMillis()
                if (currentTime - scaleStartTime <= 500) {
                    if (detector.scaleFactor - 1 > 0.2f) { //zoom in
                        zoomListener?.zoomIn()
                    } else if (1- detector.scaleFactor > 0.2f) { //zoom out
                        zoomListener?.zoomOut()
                    }
                }
            }
        })
    }

    /**
     * Builds the same detector as the single-argument constructor.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        scaleDetector = ScaleGestureDetector(getContext(), object: ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                return false
            }
            override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
                //disable all visible item views
                val layoutManager = getLayoutManager()
                if (layoutManager is GridLayoutManager) {
                    val firstChildIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastChildIndex = firstChildIndex + childCount - 1
                    for (i in firstChildIndex..lastChildIndex) {
                        layoutManager.findViewByPosition(i)?.isEnabled = false
                    }
                }
                scaling = true
                scaleStartTime = System.currentTimeMillis()
                return true
            }
            override fun onScaleEnd(detector: ScaleGestureDetector) {
                //enable the visible item views again after a delay
                val layoutManager = getLayoutManager()
                if (layoutManager is GridLayoutManager) {
                    val firstChildIndex = layoutManager.findFirstVisibleItemPosition()
                    val lastChildIndex = firstChildIndex + childCount - 1
                    postDelayed(ViewEnablerRunnable(firstChildIndex, lastChildIndex, layoutManager),
                            ViewConfiguration.getLongPressTimeout().toLong())
                }
                val currentTime = System.currentTimeMillis()
                if (currentTime - scaleStartTime <= 500) {
                    if (detector.scaleFactor - 1 > 0.2f) { //zoom in
                        zoomListener?.zoomIn()
                    } else if (1- detector.scaleFactor > 0.2f) { //zoom out
                        zoomListener?.zoomOut()
                    }
                }
            }
        })
    }

    interface ZoomListener {
        fun zoomIn()
        fun zoomOut()
    }

    /**
     * Called with the anchor position at the start, with the anchor and current position on each
     * change, and at the end on lift or cancel.
     */
    interface DragSelectListener {
        fun onDragSelectStart(startIndex: Int)
        fun onDragSelectChanged(startIndex: Int, lastIndex: Int)
        fun onDragSelectEnd()
    }


    /**
     * During an active drag, MOVE events return true without reaching RecyclerView, so the list
     * does not also scroll under the finger.
     */
    open fun handleDragSelectTouch(ev : MotionEvent) : Boolean {
        // With no adapter or no items there is nothing to select, so the event goes straight to
        // RecyclerView.
        if ((adapter?.itemCount ?: 0) <= 0) {
            return super.dispatchTouchEvent(ev)
        }
        var res = true
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                if (dragSelectActive) {
                    val view = findChildViewUnder(ev.x, ev.y)
                    // A finger over a gap between items yields -1, which leaves the last reported
                    // position unchanged.
                    val lastDraggedAdapterIndex = if (view == null) -1 else getChildAdapterPosition(view)
                    // Reports only when the position under the finger changes, so moving within
                    // one item calls the listener once.
                    if (lastDraggedAdapterIndex != -1 && lastDraggedIndex != lastDraggedAdapterIndex) {
                        lastDraggedIndex = lastDraggedAdapterIndex
                        dragSelectListener?.onDragSelectChanged(initialSelection, lastDraggedAdapterIndex)
                    }
                    // The top band is tested first, so if the view is shorter than two bands and
                    // they overlap, the top band wins.
                    if ((hotspotTopBoundStart <= ev.y && ev.y <= hotspotTopBoundEnd)) {
                        inBottomHotspot = false
                        if (!inTopHotspot) {
                            inTopHotspot = true
                            // Removing before posting keeps only one runnable chain running when
                            // the finger moves straight from one band to the other.
                            autoScrollHandler.removeCallbacks(autoScrollRunnable)
                            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
                        }
                        // This simplifies to (hotspotTopBoundEnd - y) / 2, which is faster nearer
                        // the top edge. With the band 0..100 and y = 20, the velocity is 80 / 2 =
                        // 40 px per tick; at y = 100 it is 0.
                        autoScrollVelocity = (hotspotTopBoundEnd - hotspotTopBoundStart - (ev.y - hotspotTopBoundStart)).toInt() / 2
                    } else if (hotspotBottomBoundStart <= ev.y && ev.y <= hotspotBottomBoundEnd) {
                        inTopHotspot = false
                        if (!inBottomHotspot) {
                            inBottomHotspot = true
                            autoScrollHandler.removeCallbacks(autoScrollRunnable)
                            autoScrollHandler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY)
                        }
                        // This simplifies to (y - hotspotBottomBoundStart) / 2. With a height of
                        // 1000 the band is 900..1000, and y = 960 gives 60 / 2 = 30 px per tick.
                        autoScrollVelocity = (ev.y + hotspotBottomBoundEnd - (hotspotBottomBoundStart + hotspotBottomBoundEnd)).toInt() / 2
                    } else {
                        // Leaving both bands stops the chain and clears the flags, so the next
                        // entry into a band posts the runnable again.
                        if (inTopHotspot || inBottomHotspot) {
                            autoScrollHandler.removeCallbacks(autoScrollRunnable)
                            inTopHotspot = false
                            inBottomHotspot = false
                        }
                    }
                } else {
                    res = super.dispatchTouchEvent(ev)
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // inform listener of end of drag selection
                dragSelectActive = false
                inTopHotspot = false
                inBottomHotspot = false
                autoScrollHandler.removeCallbacks(autoScrollRunnable)
                // Called on every up or cancel that reaches this method, whether or not a drag had
                // started.
                dragSelectListener?.onDragSelectEnd()
                res = super.dispatchTouchEvent(ev)
            }
            else ->  {
                res = super.dispatchTouchEvent(ev)
            }
        }
        return res
    }

    /**
     * Gives subclasses direct access to RecyclerView's dispatch. Their own
     * super.dispatchTouchEvent would reach the final override below and be routed again.
     */
    fun dispatchTouchEventSuper(ev : MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val pointerCount = ev.pointerCount
        // A second finger sends the whole event to RecyclerView, bypassing drag handling.
        if (GallerySelection.pendingSelectionChange && pointerCount <=1)
            return handleDragSelectTouch(ev)
        else
            return super.dispatchTouchEvent(ev)
    }



    public final override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Recomputed on every measure so the bottom band follows the current height.
        hotspotTopBoundStart = 0
        hotspotTopBoundEnd = hotspotSize
        hotspotBottomBoundStart = measuredHeight - hotspotSize
        hotspotBottomBoundEnd = measuredHeight
    }

    open fun setDragSelectActive(from: Int) {
        // Ignored while a drag is active, so a repeated call neither moves the anchor nor calls
        // onDragSelectStart again.
        if (dragSelectActive) {
            return
        }
        // Resetting to -1 makes the first MOVE over any item, including the anchor, report a
        // change.
        lastDraggedIndex = -1
        initialSelection = from
        dragSelectActive = true
        dragSelectListener?.onDragSelectStart(from)
    }
}
