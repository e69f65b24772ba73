/*
 * Wraps its children in a FrameLayout whose bottom-most child is a BottomLineView. That child
 * carries a blur background drawable and can draw a thin divider along its bottom edge. The
 * constructor attaches this layer once the first global layout has happened. `attachBlurLayer`
 * adds it sized to this view's height at that moment. `onWindowVisibilityChanged` later pushes a
 * corrected height into it when the view becomes visible before it has been measured.
 * `showBottomLine` is read during the child's `onDraw`, so changing it only requires a redraw.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.zalrolix.fpuk.R
import app.gallery7.UiResources

class BlurView : FrameLayout {
    /**
     * Built from the outer view's context during property initialization, before any constructor
     * body runs; as an inner class it can read `showBottomLine`.
     */
    val bottomLine = BottomLineView(context)
    private var blurEnabled: Boolean = false
    var showBottomLine: Boolean = false
        set(value) {
            // Redraws only on a real change; `postInvalidate` may be called from any thread.
            if (field != value) {
                field = value
                bottomLine.postInvalidate()
            }
        }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inside a constructor the view has normally not been laid out yet, so the listener branch
        // is the usual path.
        if (!isInLayout && isLaidOut) {
            attachBlurLayer()
        } else {
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removing the listener first makes it fire exactly once, so the layer is
                        // not re-attached on every later layout.
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        attachBlurLayer()
                    }
                },
            )
        }
    }

    private fun attachBlurLayer() {
        // The height is a fixed pixel value taken now, not MATCH_PARENT, so later height changes
        // have to be copied in by `onWindowVisibilityChanged`.
        val layoutParam = LayoutParams(
            LayoutParams.MATCH_PARENT,
            measuredHeight,
        )
        // The parent check keeps the child from being added twice; index 0 places it behind every
        // other child, so it draws underneath them.
        if (bottomLine.parent == null) addView(bottomLine, 0, layoutParam)
        setBlurEnable(true)
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)

        // Acts only when the window turns visible while this view still has zero measured height.
        if (visibility == VISIBLE && measuredHeight == 0) {
            // Temporary OnGlobalLayoutListener for one frame so that we know when the first layout happens.
            viewTreeObserver.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        viewTreeObserver.removeOnGlobalLayoutListener(this)
                        if (measuredHeight > 0) {
                            bottomLine.apply {
                                val lp = layoutParams as ViewGroup.LayoutParams
                                lp.height = this@BlurView.measuredHeight
                                layoutParams = lp
                            }
                        } else {
                            // If the height is still zero, it retries once after 250 ms and copies
                            // whatever height has been measured by then, which may still be zero.
                            bottomLine.postDelayed(
                                {
                                    val lp = bottomLine.layoutParams
                                    lp.height = measuredHeight
                                    bottomLine.layoutParams = lp
                                }, 250
                            )
                        }
                    }
                },
            )
            // Forcing a layout pass makes sure the one-shot listener above actually gets a global
            // layout callback.
            requestLayout()
        }
    }

    fun setBlurEnable(enable: Boolean) {
        // Repeated calls with the same value do nothing, so `attachBlurLayer` can call this
        // freely.
        if (blurEnabled == enable) return

        blurEnabled = enable

        if (enable) {
            bottomLine.setBackgroundResource(R.drawable.g_blur_background)
        } else {
            bottomLine.background = null
        }
    }

    inner class BottomLineView(context: Context) : View(context) {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = context.getColor(R.color.g_color_divider)
            style = Paint.Style.STROKE
            strokeWidth = UiResources.getDp(0.5f)
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // The stroke runs level, half a dp above the bottom, across the full width.
            // It is drawn only while showBottomLine is set.
            if (showBottomLine && canvas != null) canvas.drawLine(
                0f,
                this.height - UiResources.getDp(.5f),
                this.width.toFloat(),
                this.height - UiResources.getDp(.5f),
                paint,
            )
        }
    }
}
