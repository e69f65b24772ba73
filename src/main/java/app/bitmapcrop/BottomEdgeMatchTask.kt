package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import kotlin.ranges.IntRange

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class BottomEdgeMatchTask(
    val row: Int,
    val height: Int,
    val bitmap: Bitmap,
    val region: Ref.IntRef,
    val pixels: IntArray,
    val template: IntArray,
) : () -> Any? {
    override fun invoke(): Any =
            bitmap.getPixels(pixels, 0, row, 0, height - region.element, row, 1).let {
                BitmapCropUtil.contentSimilarWithStep(template, pixels, IntRange.EMPTY, 2, 30)
            }
}
