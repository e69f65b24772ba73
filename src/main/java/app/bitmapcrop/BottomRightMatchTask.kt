/*
 * Reads height - 3 pixels of line row - 1 into [pixels] and returns the result of
 * contentSimilarWithStep on [template] and those pixels.
 */
package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import kotlin.ranges.IntRange

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class BottomRightMatchTask(
    val bitmap: Bitmap,
    val pixels: IntArray,
    val height: Int,
    val width: Int,
    val region: Ref.IntRef,
    val row: Int,
    val template: IntArray,
) : () -> Any? {
    /**
     * x = width - (region.element + height) + 3, read anew on each call. For example, width 300,
     * region 20 and height 50 read x 233..279.
     */
    override fun invoke(): Any =
            bitmap.getPixels(
                pixels,
                0,
                height - 3,
                width - (region.element + height) + 3,
                row - 1,
                height - 3,
                1
            ).let {
                BitmapCropUtil.contentSimilarWithStep(
                    template, pixels,
                    IntRange.EMPTY, 2, 30
                )
            }
}
