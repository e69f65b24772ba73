package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import kotlin.ranges.IntRange

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class BottomLeftMatchTask(
    val bitmap: Bitmap,
    val pixels: IntArray,
    val height: Int,
    val region: Ref.IntRef,
    val template: IntArray,
) : () -> Any? {
    /**
     * Reads height - 3 pixels of the top line, starting at x = region.element. For example, height
     * 50 and region 5 read x 5..51. [pixels] must hold at least height - 3 entries.
     */
    override fun invoke(): Any =
            bitmap.getPixels(
                pixels,
                0,
                height - 3,
                region.element,
                0,
                height - 3,
                1
            ).let {
                BitmapCropUtil.contentSimilarWithStep(
                    template, pixels,
                    IntRange.EMPTY, 2, 30
                )
            }
}
