/*
 * Drives a scripted animation of the sibling views in a CoordinatorLayout from one integer
 * position on a 0 to 2000 timeline. Callers move the position with setProgress, or jump to the end
 * with completeAnimation or animateTo, which notify animationListener and schedule work on the
 * main looper after 200 ms. updateChildren maps the position to a stage and walks every child.
 * Views with a ViewBehavior get visibility, alpha, bounds and clipping interpolated between
 * keyframes, and views with a BottomBehavior get a panel height. The parent is only known once
 * layoutDependsOn has run, so earlier updates change nothing.
 */
package com.alnoro.jallator.workflow.pages.home.combine

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.solnonia.AnimationEndListener
import animation.DelayedAnimationTask
import com.bumptech.glide.load.resource.gif.GifDrawable
import text.MessageBuilder
import app.util2.ImageViewHolderFactory
import androidx.core.view.ViewCompat

class ControlBehavior(context: Context?, attrs: AttributeSet?) : CoordinatorLayout.Behavior<View>(context, attrs) {

    /**
     * Captured in layoutDependsOn; while it is null, updateChildren has no children to walk.
     */
    var coordinatorLayout: CoordinatorLayout? = null
    /**
     * 2000 is the end of the timeline, where ViewBehavior children get onStateChanged(3) instead
     * of interpolation.
     */
    var position = 0
    var animationListener: AnimationEndListener? = null
    /**
     * Starts from the styled attribute read in init and is overwritten with 0 to 3 on every
     * updateChildren call.
     */
    var stage = -1

    init {
        // A null context reads no attributes, so stage keeps -1.
        val typedArray = context?.obtainStyledAttributes(attrs, ImageViewHolderFactory.animationAttrs)
        stage = typedArray?.getInt(13, -1) ?: -1
        typedArray?.recycle()
    }

    fun completeAnimation() {
        // The jump to the end happens before the listener is notified, so the listener already
        // sees the final position; children are relaid only 200 ms later.
        position = 2000
        animationListener?.onAnimationEnd(null)
        Handler(Looper.getMainLooper()).postDelayed({ updateChildren() }, 200)
    }

    fun animateTo(from: Int, to: Int) {
        position = 2000
        animationListener?.onAnimationEnd(null)
        // Same jump as completeAnimation, but the delayed work is a DelayedAnimationTask given
        // this behavior and the from and to values.
        Handler(Looper.getMainLooper()).postDelayed(DelayedAnimationTask(this, from, to), 200)
    }

    fun setProgress(value: Float) {
        // Scales a fraction onto the timeline: 0.7 becomes 1400, the start of stage 2. Values
        // outside 0 to 1 are not clamped.
        position = (value * 100 * 20).toInt()
        updateChildren()
    }

    fun updateChildren() {
        val pos = position

        // The timeline runs from 0 to 2000 and is split into four stages.
        stage = when {
            // Negative positions also give stage 0, and anything from 1800 up, including past
            // 2000, gives stage 3.
            pos < 400 -> 0
            pos in 400..1399 -> 1
            pos in 1400..1799 -> 2
            else -> 3
        }
        coordinatorLayout?.let { parent ->
            for (i in 0 until parent.childCount) {
                val child: View? = parent.getChildAt(i)
                // Children without CoordinatorLayout.LayoutParams are skipped for both behavior
                // kinds.
                val layoutParams = child?.layoutParams as? CoordinatorLayout.LayoutParams ?: continue
                val behavior = layoutParams.behavior
                if (behavior is ViewBehavior) {
                    val thePosition = position
                    if (behavior.parentBehavior != null) {
                        // An animated GIF stays stopped through position 1800 and plays only
                        // beyond it.
                        if (behavior.childView.drawable is GifDrawable) {
                            if (thePosition <= 1800) {
                                (behavior.childView.drawable as GifDrawable).stop()
                            } else {
                                (behavior.childView.drawable as GifDrawable).start()
                            }
                        }
                        if (thePosition >= 2000) {
                            behavior.onStateChanged(3)
                        } else {
                            // Keyframe times are stored as fractions of the timeline.
                            val thisPosition = thePosition.toFloat()
                            var startAlpha = 1.0f
                            var endAlpha = 1.0f
                            var startLeft = 0.0f
                            var endLeft = 0.0f
                            var startTop = 0.0f
                            var endTop = 0.0f
                            var startWidthScale = 0.0f
                            var endWidthScale = 0.0f
                            var startTime = 0.0f
                            var endTime = 0.0f

                            // Until the first keyframe time the view stays hidden and both times
                            // stay 0, so the update below is skipped.
                            if (thisPosition <= behavior.startAlpha * 20 * 100) {
                                behavior.childView.visibility = View.INVISIBLE
                            } else if (thisPosition <= behavior.endY * 20 * 100) {
                                behavior.childView.visibility = View.VISIBLE
                                startAlpha = behavior.startScale
                                startLeft = behavior.startX
                                startTop = behavior.startY
                                startWidthScale = behavior.endX
                                startTime = behavior.startAlpha * 20 * 100
                                endAlpha = behavior.fallbackEndScale
                                endLeft = behavior.fallbackEndX
                                endTop = behavior.fallbackEndY
                                endWidthScale = behavior.fallbackEndAlpha
                                endTime = behavior.endY * 20 * 100
                            } else if (thisPosition > behavior.swipeThreshold * 20 * 100 && thisPosition <= behavior.endScale * 20 * 100) {
                                startAlpha = behavior.fallbackEndScale
                                startLeft = behavior.fallbackEndX
                                startTop = behavior.fallbackEndY
                                startWidthScale = behavior.fallbackEndAlpha
                                startTime = behavior.swipeThreshold.coerceAtLeast(behavior.startAlpha) * 20 * 100
                                endAlpha = behavior.resolvedStartScale
                                endLeft = behavior.resolvedStartX
                                endTop = behavior.resolvedStartY
                                endWidthScale = behavior.resolvedEndX
                                endTime = behavior.endScale * 20 * 100
                            }
                            // Equal times mean that no segment was chosen or that it has zero
                            // length. This check also keeps the division below from dividing by
                            // zero.
                            if (endTime != startTime) {
                                // Fraction of the segment covered. Example: startTime 400, endTime
                                // 1400 and position 900 give 0.5, so an alpha going from 0 to 1 is
                                // set to 0.5.
                                val amount = (thisPosition - startTime) / (endTime - startTime)
                                behavior.childView.visibility = View.VISIBLE
                                behavior.childView.alpha = (endAlpha - startAlpha) * amount + startAlpha
                                val drawableWidth: Float
                                val drawableHeight: Float
                                // Without a drawable, the parent's size stands in, so the aspect
                                // ratio is the parent's.
                                if (behavior.childView.drawable == null) {
                                    drawableWidth = behavior.parentWidth.toFloat()
                                } else {
                                    drawableWidth = behavior.childView.drawable.intrinsicWidth.toFloat()
                                }
                                if (behavior.childView.drawable == null) {
                                    drawableHeight = behavior.parentHeight.toFloat()
                                } else {
                                    drawableHeight = behavior.childView.drawable.intrinsicHeight.toFloat()
                                }
                                // Example: parentWidth 1000 with a width scale going from 0.2 to
                                // 0.6 at amount 0.5 gives 0.4, so width is 400.
                                val width = behavior.parentWidth * ((endWidthScale - startWidthScale) * amount + startWidthScale)
                                // An explicit size applies only past swipeThreshold*2000, and a
                                // heightRatio of -1 selects fixedHeight instead of a share of the
                                // parent height. Otherwise the height follows the drawable's
                                // aspect ratio.
                                val height = if (behavior.hasExplicitSize() && thisPosition > behavior.swipeThreshold * 20 * 100) {
                                    if (behavior.heightRatio != -1.0f) {
                                        behavior.parentHeight * behavior.heightRatio
                                    } else {
                                        behavior.fixedHeight
                                    }
                                } else {
                                    width * drawableHeight / drawableWidth
                                }
                                // With clipping, the height starts at its explicit value.
                                // Otherwise it starts at the start width's aspect-ratio height.
                                val startHeight = if (behavior.hasExplicitSize() && behavior.clipToBounds) {
                                    height
                                } else {
                                    behavior.parentWidth * startWidthScale * drawableHeight / drawableWidth
                                }
                                // Blended with the segment fraction through
                                // MessageBuilder.interpolate. The result feeds both layout paths
                                // and the clip rectangles.
                                val scaledHeight = MessageBuilder.interpolate(height, startHeight, amount, startHeight)
                                // The box grows around a fixed centre. Example: width 400,
                                // startLeft 0.1, parentWidth 1000 and amount 0.5 give centerX 300
                                // and halfWidth 100, so the box runs from 200 to 400 before
                                // margins.
                                if (behavior.followScroll && behavior.isWithinSwipe(thePosition)) {
                                    val centerX = width / 2 + startLeft * behavior.parentWidth
                                    val centerY = scaledHeight / 2 + startTop * behavior.parentHeight
                                    val halfWidth = width * amount / 2
                                    val left = (centerX - halfWidth + behavior.marginLeft).toInt()
                                    val halfHeight = scaledHeight * amount / 2
                                    behavior.childView.layout(left,
                                            (centerY - halfHeight + behavior.marginTop).toInt(),
                                            (centerX + halfWidth - behavior.marginRight).toInt(),
                                            (centerY + halfHeight - behavior.marginBottom).toInt())
                                } else {
                                    // The left and top fractions are blended and scaled by the
                                    // parent size, and the box extends by width and scaledHeight,
                                    // with each margin pulling its edge inward.
                                    val left = (MessageBuilder.interpolate(endLeft, startLeft, amount, startLeft) * behavior.parentWidth).toInt()
                                    val currentTop = MessageBuilder.interpolate(endTop, startTop, amount, startTop)
                                    val top = (behavior.parentHeight * currentTop).toInt()
                                    val right = (left + width).toInt()
                                    val bottom = (top + scaledHeight).toInt()
                                    behavior.childView.layout(left + behavior.marginLeft, top + behavior.marginTop, right - behavior.marginRight, bottom - behavior.marginBottom)
                                }
                                if (behavior.autoHide && behavior.isWithinSwipe(thePosition)) {
                                    // Reveals the view from its left edge, clipping it to
                                    // width*amount.
                                    val rect = Rect(0, 0, (width * amount).toInt(), scaledHeight.toInt())
                                    ViewCompat.setClipBounds(behavior.childView, rect)
                                } else if (behavior.keepAspect && behavior.isWithinSwipe(thePosition)) {
                                    // Reveals the view from the bottom up: the clip's top moves
                                    // from scaledHeight to 0 as amount goes from 0 to 1.
                                    ViewCompat.setClipBounds(behavior.childView, Rect(0, ((1 - amount) * scaledHeight).toInt(), width.toInt(), scaledHeight.toInt()))
                                }
                            }
                        }
                    }
                }
                // Read again on its own, so the bottom-panel handling is checked for every child
                // whatever the ViewBehavior branch did.
                val childBehavior = layoutParams.behavior
                if (childBehavior is BottomBehavior) {
                    val bottomBehavior = childBehavior
                    val thePosition = position
                    // continue only skips the rest of this child, because nothing else follows in
                    // the loop body.
                    if (bottomBehavior.parentBehavior == null) continue
                    val desiredHeight: Int
                    // Without useStates, the panel keeps heightRatio of the root height for the
                    // whole timeline.
                    if (bottomBehavior.useStates) {
                        if (thePosition < 400) {
                            // Integer math: a root height of 1000 at position 200 gives 500.
                            desiredHeight = bottomBehavior.rootView.height * thePosition / 400
                        } else if (thePosition in 400..1399) {
                            desiredHeight = bottomBehavior.rootView.getHeight()
                        } else if (thePosition in 1400..1799) {
                            // Shrinks linearly over 1400 to 1799. Example: root height 1000,
                            // heightRatio 0.4 and position 1600 give 1000 − 0.6 × 200 / 400 × 1000
                            // = 700.
                            desiredHeight = (bottomBehavior.rootView.height.toFloat() - (1 - bottomBehavior.heightRatio) * (thePosition - 1400) / 400 * bottomBehavior.rootView.height).toInt()
                        } else {
                            desiredHeight = (bottomBehavior.rootView.height * bottomBehavior.heightRatio).toInt()
                        }
                    } else {
                        desiredHeight = (bottomBehavior.rootView.height * bottomBehavior.heightRatio).toInt()
                    }
                    bottomBehavior.layoutPanels(desiredHeight)
                }
            }
        }
    }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        // Serves only to capture the parent. Returning false declares no dependencies, so no
        // dependent-view callbacks follow from it.
        coordinatorLayout = parent
        return false
    }

    override fun onTouchEvent(parent: CoordinatorLayout, child: View, ev: MotionEvent): Boolean {
        // Consumes every touch event that reaches this behavior's child.
        return true
    }
}
