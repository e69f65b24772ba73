/*
 * Reads height - 3 pixels of line row - 1 into [pixels], starting at x = region.element. It
 * returns the result of contentSimilarWithStep on [template] and those pixels.
 */
package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import kotlin.ranges.IntRange

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class CornerMatchTaskA(
    private val height: Int,
    private val row: Int,
    private val bitmap: Bitmap,
    private val region: Ref.IntRef,
    private val pixels: IntArray,
    private val template: IntArray,
) : () -> Any? {
    /**
     * region.element is read on every call. For example, height 50, region 5 and row 10 read x
     * 5..51 on y 9, so [pixels] needs at least 47 entries.
     */
    override fun invoke(): Any =
            bitmap.getPixels(
                pixels,
                0,
                height - 3,
                region.element,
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
