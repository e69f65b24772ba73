package app.bitmapcrop

import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange
import util.DataSize

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopRightMatchTask(
    private val shift: Int,
    private val stride: Int,
    private val bitmap: Bitmap,
    private val reference: DataSize,
    private val offset: DataSize,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Reads [stride] pixels from the top of column offset.value + shift - 3; for example, offset
     * 100 and shift 20 read column 117. [buffer] is filled with reference.value first, so the
     * compare sees a uniform column.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.value).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    offset.value + shift - 3,
                    0,
                    1,
                    stride,
                )
            }.let {
                BitmapCropUtil.contentSimilarWithStep(
                    buffer,
                    pixels,
                    IntRange.EMPTY,
                    2,
                    30
                )
            }
}
