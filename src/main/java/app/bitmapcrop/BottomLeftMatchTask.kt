package app.bitmapcrop

import android.graphics.Bitmap
import kotlin.ranges.IntRange
import util.DataSize

/** Reads one row of [bitmap] into [pixels] and compares it with [template]. */
class BottomLeftMatchTask(
    val bitmap: Bitmap,
    val pixels: IntArray,
    val height: Int,
    val region: DataSize,
    val template: IntArray,
) : () -> Any? {
    /**
     * Reads height - 3 pixels of the top line, starting at x = region.value. For example, height
     * 50 and region 5 read x 5..51. [pixels] must hold at least height - 3 entries.
     */
    override fun invoke(): Any =
            bitmap.getPixels(
                pixels,
                0,
                height - 3,
                region.value,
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
