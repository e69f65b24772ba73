/*
 * Scales and fades ViewPager2 pages by their offset from the settled page, so pages shrink toward
 * MIN_SCALE as they move one page away. Pages to the left also fade out, while pages to the right
 * stay fully opaque.
 */
package app.pager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

class DepthPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        val pageWidth = view.width

        // Pivot Y stays centered so scaling is vertically symmetric; every branch below sets pivot
        // X again.
        view.pivotY = (view.height / 2).toFloat()
        view.pivotX = (pageWidth / 2).toFloat()

        when {
            position < -1 -> {
                view.alpha = 0f
                view.scaleX = MIN_SCALE
                view.scaleY = MIN_SCALE
                view.pivotX = pageWidth.toFloat()
            }
            position <= 1 -> {
                when {
                    position < 0 -> {
                        // At position -0.5 the scale is 0.65 + 0.35 * 0.5 = 0.825, pivot X sits at
                        // 0.75 of the width, and alpha is 0.5.
                        val scaleFactor = (MIN_SCALE + (1 - MIN_SCALE) * (1 + position))
                        view.scaleX = scaleFactor
                        view.scaleY = scaleFactor
                        view.pivotX = pageWidth * (0.5f + 0.5f * -position)
                        view.alpha = 0f.coerceAtLeast(1 - abs(position))
                    }
                    else -> {
                        // At position 0.5 the scale is also 0.825, but pivot X is at 0.25 of the
                        // width and the page stays opaque.
                        val scaleFactor = (MIN_SCALE + (1 - MIN_SCALE) * (1 - position))
                        view.scaleX = scaleFactor
                        view.scaleY = scaleFactor
                        view.pivotX = pageWidth * (0.5f * (1 - position))
                        view.alpha = 1f
                    }
                }
            }
            else -> {
                view.alpha = 1f
                view.pivotX = 0f
                view.scaleX = MIN_SCALE
                view.scaleY = MIN_SCALE
            }
        }
    }

    companion object {
        /**
         * Scale applied one full page away or farther; 0.65 means 65 percent size.
         */
        private const val MIN_SCALE = 0.65f
    }
}
