package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class BottomStripMatchTask(
    private val width: Int,
    private val height: Int,
    private val bitmap: Bitmap,
    private val reference: Ref.IntRef,
    private val offset: Ref.IntRef,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Reads the last column, x = width - 1, from y = offset.element for height - 3 pixels; for
     * example, offset 10 and height 50 read y 10..56. [buffer] is filled first, so the compare
     * sees uniform reference.element.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    width - 1,
                    offset.element,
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
