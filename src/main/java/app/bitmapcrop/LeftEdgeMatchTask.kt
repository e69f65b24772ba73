package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class LeftEdgeMatchTask(
    val width: Int,
    val height: Int,
    val stride: Int,
    val bitmap: Bitmap,
    val reference: Ref.IntRef,
    val offset: Ref.IntRef,
    val buffer: IntArray,
    val pixels: IntArray,
) : () -> Any? {

    /**
     * [buffer] is filled first so every entry equals reference.element when compared. Both arrays
     * are overwritten on every call, so shared arrays need one task at a time.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                // Reads the last column, x = width - 1: stride - 30 pixels starting at y = height
                // - offset - stride + 4. For example, height 400, offset 20 and stride 100 read 70
                // pixels from y 284.
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    width - 1,
                    height - offset.element - stride + 1 + 3,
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
