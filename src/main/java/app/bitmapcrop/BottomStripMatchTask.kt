package app.bitmapcrop

import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange
import util.DataSize

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class BottomStripMatchTask(
    private val width: Int,
    private val height: Int,
    private val bitmap: Bitmap,
    private val reference: DataSize,
    private val offset: DataSize,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Reads the last column, x = width - 1, from y = offset.value for height - 3 pixels; for
     * example, offset 10 and height 50 read y 10..56. [buffer] is filled first, so the compare
     * sees uniform reference.value.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.value).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    width - 1,
                    offset.value,
                    1,
                    height - 3,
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
