/*
 * Fills [buffer] with reference.element and reads part of column 0 into [pixels]. It returns the
 * result of contentSimilarWithStep on the two.
 */
package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopEdgeMatchTask(
    val width: Int,
    val stride: Int,
    val bitmap: Bitmap,
    val reference: Ref.IntRef,
    val offset: Ref.IntRef,
    val buffer: IntArray,
    val pixels: IntArray,
) : () -> Any? {
    /**
     * The fill comes first. Both arrays are overwritten on every call, so tasks that share them
     * must run one at a time.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                // The read starts at y = width - offset.element - stride + 4 and runs for stride -
                // 30 pixels. For example, width 300, offset 20 and stride 100 read y 184..253.
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    0,
                    width - offset.element - stride + 1 + 3,
                    1,
                    stride - 30,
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
