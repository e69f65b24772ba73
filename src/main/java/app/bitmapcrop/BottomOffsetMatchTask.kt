package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class BottomOffsetMatchTask(
    val width: Int,
    private val shift: Int,
    private val stride: Int,
    private val bitmap: Bitmap,
    private val reference: Ref.IntRef,
    private val offset: Ref.IntRef,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Column x = width - (offset + shift) + 3, read [stride] pixels down from the top; for
     * example, width 300, offset 20 and shift 10 give column 273. [buffer] is refilled with
     * reference.element on every call before the comparison.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    width - (offset.element + shift) + 3,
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
