/*
 * Positions an ImageView inside a CoordinatorLayout at fractions of the parent's size, or of a
 * dependency view's size, using float values read once from styled attributes. On the first
 * dependent-view change, the behavior captures the parent, the child and the head view's
 * ControlBehavior. It then lays the child out for that behavior's current stage. onStateChanged
 * maps a stage number to one set of position, scale and alpha values and passes them to
 * layoutChild. layoutChild computes the bounds, lays the child out and writes the same bounds back
 * into its layout params. Margins are captured once and reused on every later layout.
 */
package com.alnoro.jallator.workflow.pages.home.combine

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.zalrolix.fpuk.R
import app.util2.ImageViewHolderFactory
import androidx.core.view.ViewCompat

class ViewBehavior(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {
    /**
     * Reference size for the fractional positions. It is taken from the parent on first setup and
     * replaced by the dependency view's layout-param size whenever dependencyId is set.
     */
    var parentWidth = 0
    var parentHeight = 0
    /**
     * -1 means not captured yet; layoutChild fills each margin from the child's layout params on
     * its first call and keeps it afterwards.
     */
    var marginLeft: Int = -1
    var marginRight: Int = -1
    var marginTop: Int = -1
    var marginBottom: Int = -1
    /**
     * Resource id of a view to position against; -1 means none, and then layoutDependsOn matches
     * R.id.headView instead.
     */
    var dependencyId: Int = -1
    /**
     * These three are assigned only in onDependentViewChanged, so calling layoutChild or
     * onStateChanged before the first dependency change throws.
     */
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var childView: ImageView
    lateinit var parentBehavior: ControlBehavior

    // from attributes
    val startX: Float
    val startY: Float
    val startScale: Float
    val endX: Float
    val startAlpha: Float
    val endY: Float
    val swipeThreshold: Float
    val resolvedStartX: Float
    val resolvedStartY: Float
    val resolvedEndX: Float
    val resolvedStartScale: Float
    val endScale: Float
    val autoHide: Boolean
    val keepAspect: Boolean
    val followScroll: Boolean
    val fallbackEndX: Float
    val fallbackEndY: Float
    val fallbackEndAlpha: Float
    val fallbackEndScale: Float
    val fixedHeight: Float
    val heightRatio: Float
    val clipToBounds: Boolean

    /**
     * Indices are positions in ImageViewHolderFactory.animationAttrs, and context must be non-null
     * or the !! throws.
     */
    init {
        // attribute indices into ImageViewHolderFactory.animationAttrs (the ViewAnimator attributes)
        val a: TypedArray =
            context!!.obtainStyledAttributes(attrs, ImageViewHolderFactory.animationAttrs)
        startX = a.getFloat(
            23,
            -1f
        )
        startY = a.getFloat(
            24,
            -1f
        )
        startScale = a.getFloat(
            20,
            1f
        )
        endX = a.getFloat(
            22,
            -1f
        )
        startAlpha = a.getFloat(
            21,
            0f
        )
        val end22X = a.getFloat(
            17,
            -1f
        )
        val end22Y = a.getFloat(
            18,
            -1f
        )
        val end22Alpha = a.getFloat(
            16,
            -1f
        )
        val end22Scale = a.getFloat(
            14,
            -1f
        )
        endY = a.getFloat(
            15,
            0f
        )
        swipeThreshold = a.getFloat(
            19,
            0f
        )

        // start from attribute
        val start11X = a.getFloat(
            7,
            -1f
        )
        val start11Y = a.getFloat(
            8,
            -1f
        )
        val start11Alpha = a.getFloat(
            6,
            -1f
        )
        val start11Scale = a.getFloat(
            2,
            1f
        )
        // Each resolved value prefers the group read at indices 2 to 8, then the group at 14 to
        // 18, then the base attribute. Because start11Scale defaults to 1 rather than -1,
        // resolvedStartScale equals start11Scale unless that attribute is explicitly -1.
        resolvedStartX = pickValue(
            startX,
            end22X,
            start11X
        )
        resolvedStartY = pickValue(
            startY,
            end22Y,
            start11Y
        )
        resolvedEndX = pickValue(
            endX,
            end22Alpha,
            start11Alpha
        )
        resolvedStartScale = pickValue(
            startScale,
            end22Scale,
            start11Scale
        )
        endScale = a.getFloat(
            5,
            1f
        )
        autoHide = a.getBoolean(
            11,
            false
        )
        keepAspect = a.getBoolean(
            1,
            false
        )
        followScroll = a.getBoolean(
            25,
            false
        )
        // Fallback values take the attribute read at 14 to 18 when it is set and the base
        // attribute otherwise.
        fallbackEndX = pickFallback(
            startX,
            end22X
        )
        fallbackEndY = pickFallback(
            startY,
            end22Y
        )
        fallbackEndAlpha = pickFallback(
            endX,
            end22Alpha
        )
        fallbackEndScale = pickFallback(
            startScale,
            end22Scale
        )
        fixedHeight = a.getDimension(
            3,
            -1f
        )
        heightRatio = a.getFloat(
            4,
            -1f
        )
        clipToBounds = a.getBoolean(
            10,
            false
        )
        dependencyId = a.getResourceId(
            12,
            -1
        )
        // The TypedArray must be recycled once all reads are done; nothing can be read from it
        // after this.
        a.recycle()
    }

    /**
     * Computes bounds from fractional start positions and a scale relative to the reference size,
     * lays out the child, then copies the bounds into its layout params. Example: parentWidth
     * 1000, parentHeight 2000, scale 0.5, margins 20 on each side, startX 0.25, startY 0.1 and a
     * 200x100 drawable. These give width 460, height 230, left 250 and top 200, so the child spans
     * (270,220) to (730,450).
     */
    fun layoutChild(startX: Float, startY: Float, scale: Float, alpha: Float) {
        // Without a drawable, the reference size stands in for the image size, so the height keeps
        // the parent's aspect ratio.
        val bmpW =
            if (childView.drawable == null) parentWidth else childView.drawable.intrinsicWidth
        val bmpH =
            if (childView.drawable == null) parentHeight else childView.drawable.intrinsicHeight
        val lp = childView.layoutParams as CoordinatorLayout.LayoutParams
        // Margins are read only while still -1, because the lines below overwrite leftMargin and
        // topMargin with the computed position; rereading them would add the offset again on every
        // call.
        if (marginLeft < 0) {
            marginLeft = lp.leftMargin
        }
        if (marginTop < 0) {
            marginTop = lp.topMargin
        }
        if (marginRight < 0) {
            marginRight = lp.rightMargin
        }
        if (marginBottom < 0) {
            marginBottom = lp.bottomMargin
        }
        var offsetX = 0
        var offsetY = 0
        // With a dependency view, its margins become the origin, and its layout-param width and
        // height replace the reference size for this call and later ones.
        if (dependencyId != -1) {
            val view = coordinatorLayout.findViewById<ImageView>(dependencyId)
            val lpGrid = view.layoutParams as CoordinatorLayout.LayoutParams
            offsetX = lpGrid.leftMargin
            offsetY = lpGrid.topMargin
            parentWidth = lpGrid.width
            parentHeight = lpGrid.height
        }
        val width = (parentWidth * scale - marginLeft - marginRight)
        // Height follows the drawable's aspect ratio unless an explicit size is configured.
        var height = width * bmpH / bmpW
        if (hasExplicitSize()) {
            // heightRatio wins over fixedHeight when both are set, and the ratio applies to the
            // reference height.
            height = if (heightRatio != -1f) parentHeight * heightRatio else fixedHeight
        }
        val left = offsetX + (startX * parentWidth).toInt()
        val top = offsetY + (startY * parentHeight).toInt()
        childView.layout(
            left + marginLeft,
            top + marginTop,
            (left + marginLeft + width).toInt(),
            (top + marginTop + height).toInt()
        )
        // Mirrors the manual layout into the params so both describe the same bounds.
        lp.leftMargin = left + marginLeft
        lp.topMargin = top + marginTop
        lp.width = width.toInt()
        lp.height = height.toInt()
        childView.alpha = alpha
    }

    /**
     * Stages -1 and 0 hide the child when startAlpha is above 0, while stages 1 and 2 hide it only
     * above 0.7 (20 * 0.7 * 100 = 1400). The child is only ever made invisible here, never visible
     * again. Stage numbers outside -1 to 3 skip layout but still reset clipping.
     */
    fun onStateChanged(state: Int) {
        when (state) {
            -1 -> {
                if (startAlpha > 0) {
                    childView.visibility = View.INVISIBLE
                }
                layoutChild(
                    startX,
                    startY,
                    endX,
                    startScale
                )
            }

            0 -> {
                if (startAlpha > 0) {
                    childView.visibility = View.INVISIBLE
                }
                layoutChild(
                    startX,
                    startY,
                    endX,
                    startScale
                )
            }

            1 -> {
                if (20 * startAlpha * 100 > 1400.0f) {
                    childView.visibility = View.INVISIBLE
                }
                layoutChild(
                    startX,
                    startY,
                    endX,
                    startScale
                )
            }

            2 -> {
                if (20 * startAlpha * 100 > 1400.0f) {
                    childView.visibility = View.INVISIBLE
                }
                layoutChild(
                    fallbackEndX,
                    fallbackEndY,
                    fallbackEndAlpha,
                    1f
                )
            }

            // Uses the fallback values when startAlpha is at least 0.9 (20 * 0.9 * 100 = 1800),
            // and the resolved values otherwise.
            3 -> {
                if (20 * startAlpha * 100 >= 1800.0f) {
                    layoutChild(
                        fallbackEndX,
                        fallbackEndY,
                        fallbackEndAlpha,
                        1f
                    )
                } else {
                    layoutChild(
                        resolvedStartX,
                        resolvedStartY,
                        resolvedEndX,
                        resolvedStartScale
                    )
                }
            }
        }

        // Runs after every stage and removes any clip bounds from the child.
        ViewCompat.setClipBounds(
            childView,
            null
        )
    }

    /**
     * True when either size attribute was given, since both default to -1.
     */
    fun hasExplicitSize(): Boolean {
        return heightRatio != -1.0f || fixedHeight != -1.0f
    }

    /**
     * A zero threshold means no limit. Otherwise the offset must be below threshold times 2000, so
     * a threshold of 0.5 allows offsets up to 999 pixels.
     */
    fun isWithinSwipe(offsetPx: Int): Boolean {
        return swipeThreshold == 0f || offsetPx < swipeThreshold * 20 * 100
    }

    /**
     * Matches by view id only: the configured dependencyId, or R.id.headView when none was set.
     */
    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency.id == (if (dependencyId == -1) R.id.headView else dependencyId)
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // Setup runs once, guarded by parentBehavior being initialized, and later dependency
        // changes do nothing. The head view's behavior must be a ControlBehavior or the cast
        // throws.
        if (!::parentBehavior.isInitialized) {
            coordinatorLayout = parent
            childView = (child as ImageView)
            parentWidth = parent.width
            parentHeight = parent.height
            val headView: View = parent.findViewById<View>(R.id.headView)
            parentBehavior =
                ((headView.layoutParams) as CoordinatorLayout.LayoutParams).behavior as ControlBehavior
            onStateChanged(parentBehavior.stage)
        }
        return false
    }

    companion object {
        /**
         * Returns secondary if it is not -1, else primary if it is not -1, else base. For example,
         * pickValue(0.2, 0.3, -1) is 0.3 and pickValue(0.2, 0.3, 0.5) is 0.5.
         */
        fun pickValue(base: Float, primary: Float, secondary: Float): Float {
            var resolved: Float = base
            if (secondary != -1f) {
                resolved = secondary
            } else if (primary != -1f) {
                resolved = primary
            }
            return resolved
        }

        /**
         * -1 marks an unset fallback, in which case base is returned.
         */
        fun pickFallback(base: Float, fallback: Float): Float {
            return if (fallback != -1f) fallback else base
        }
    }
}
