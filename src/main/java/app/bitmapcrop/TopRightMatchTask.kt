package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopRightMatchTask(
    private val shift: Int,
    private val stride: Int,
    private val bitmap: Bitmap,
    private val reference: Ref.IntRef,
    private val offset: Ref.IntRef,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Reads [stride] pixels from the top of column offset.element + shift - 3; for example, offset
     * 100 and shift 20 read column 117. [buffer] is filled with reference.element first, so the
     * compare sees a uniform column.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    offset.element + shift - 3,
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
