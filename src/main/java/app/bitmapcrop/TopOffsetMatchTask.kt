package app.bitmapcrop

import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange
import util.DataSize

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopOffsetMatchTask(
    val width: Int,
    private val stride: Int,
    private val bitmap: Bitmap,
    private val reference: DataSize,
    private val offset: DataSize,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Reads [stride] pixels from the top of column width - offset.value. With [width] equal to the
     * bitmap width, offset.value must be at least 1 to keep x inside it. [buffer] is filled first.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.value).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    width - offset.value,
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
