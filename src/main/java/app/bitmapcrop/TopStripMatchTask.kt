package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import kotlin.ranges.IntRange

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class TopStripMatchTask(
    val bitmap: Bitmap,
    val pixels: IntArray,
    val height: Int,
    val region: Ref.IntRef,
    val template: IntArray,
) : () -> Any? {
    /**
     * Reads [height] pixels from x 0 on line region.element; [pixels] must hold at least [height]
     * entries.
     */
    override fun invoke(): Any =
            bitmap.getPixels(pixels, 0, height, 0, region.element, height, 1).let {
                BitmapCropUtil.contentSimilarWithStep(
                    template, pixels,
                    IntRange.EMPTY, 2, 30
                )
            }
}
