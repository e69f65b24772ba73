/*
 * Reads [row] pixels from x 0 on line width - region.element - offset + 4. It returns
 * contentSimilarWithStep on [template] and those pixels.
 */
package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import kotlin.ranges.IntRange

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class RightEdgeMatchTask(
    val bitmap: Bitmap,
    val pixels: IntArray,
    val row: Int,
    val width: Int,
    val region: Ref.IntRef,
    val offset: Int,
    val template: IntArray,
) : () -> Any? {
    override fun invoke(): Any =
            bitmap.getPixels(pixels, 0, row, 0, width - region.element - offset + 1 + 3, row, 1).let {
                BitmapCropUtil.contentSimilarWithStep(
                    template, pixels,
                    IntRange.EMPTY, 2, 30
                )
            }
}
