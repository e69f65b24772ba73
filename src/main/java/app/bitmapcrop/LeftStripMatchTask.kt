package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class LeftStripMatchTask(
    private val buffer: IntArray,
    private val reference: Ref.IntRef,
    private val bitmap: Bitmap,
    private val pixels: IntArray,
    private val offset: Ref.IntRef,
    private val height: Int,
) : () -> Any? {
    /**
     * [buffer] is filled with reference.element before the compare. Column 0 is then read from y =
     * offset.element for height - 3 pixels; for example, offset 10 and height 50 read y 10..56.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    0,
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
