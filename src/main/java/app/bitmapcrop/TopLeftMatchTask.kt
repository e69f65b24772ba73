package app.bitmapcrop

import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange
import util.DataSize

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopLeftMatchTask(
    private val buffer: IntArray,
    private val reference: DataSize,
    private val bitmap: Bitmap,
    private val pixels: IntArray,
    private val offset: DataSize,
    private val stride: Int,
) : () -> Any? {
    /**
     * The fill runs before the read and the compare, so [buffer] holds only reference.value.
     * [pixels] receives the first [stride] pixels of column offset.value, packed contiguously by
     * stride 1.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.value).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    offset.value,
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
