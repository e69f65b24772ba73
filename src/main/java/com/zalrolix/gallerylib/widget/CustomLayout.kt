/*
 * An abstract ViewGroup base that supplies helpers for its subclasses. They can place
 * already-measured children at pixel offsets, measure image children from their layout params, and
 * convert dp to pixels. Subclasses still write their own `onMeasure` and `onLayout`.
 * `measureChild` reads this view's measured size, so it must run after `setMeasuredDimension`.
 */
package com.zalrolix.gallerylib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView

abstract class CustomLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(
    context,
    attrs,
    defStyleAttr
) {
    class SizedLayoutParams(width: Int, height: Int) : MarginLayoutParams(width, height)


    /**
     * With `alignRight`, x is counted from this view's right edge: in a 200 px wide parent, a 40
     * px child at x = 10 gets left = 200 - 10 - 40 = 150.
     */
    fun layout(view: View, x: Int, y: Int, alignRight: Boolean = false) {
        if (!alignRight)
            view.layout(x, y, x + view.measuredWidth, y + view.measuredHeight)
        else
            layout(view, this@CustomLayout.measuredWidth - x - view.measuredWidth, y)
    }

    /**
     * Converts each layout dimension into a spec: MATCH_PARENT becomes an exact spec of this
     * view's measured size, and a positive value becomes an exact spec of that value. A dimension
     * of 0 throws IllegalAccessException naming the view.
     */
    fun measureChild(view: AppCompatImageView) {
        val widthSpec =
            view.run {
                when (view.layoutParams.width) {
                    LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(
                        LayoutParams.WRAP_CONTENT,
                        MeasureSpec.AT_MOST
                    )

                    LayoutParams.MATCH_PARENT -> makeExactSpec(this@CustomLayout.measuredWidth)

                    0 -> throw (IllegalAccessException("Need special treatment for $view"))

                    else -> makeExactSpec(view.layoutParams.width)
                }
            }
        val heightSpec =
            view.run {
                when (view.layoutParams.height) {
                    LayoutParams.WRAP_CONTENT -> MeasureSpec.makeMeasureSpec(
                        LayoutParams.WRAP_CONTENT,
                        MeasureSpec.AT_MOST
                    )

                    LayoutParams.MATCH_PARENT -> makeExactSpec(this@CustomLayout.measuredHeight)

                    0 -> throw (IllegalAccessException("Need special treatment for $view"))

                    else -> makeExactSpec(view.layoutParams.height)
                }
            }
        view.measure(widthSpec, heightSpec)
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel: 2.5 dp at density 2.75 gives 6.875
     * + 0.5 = 7.375, so 7 px.
     */
    fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    fun intDpToPx(dp: Int): Int = (dp * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        fun makeExactSpec(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
    }

}
