package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopOffsetMatchTask(
    val width: Int,
    private val stride: Int,
    private val bitmap: Bitmap,
    private val reference: Ref.IntRef,
    private val offset: Ref.IntRef,
    private val buffer: IntArray,
    private val pixels: IntArray,
) : () -> Any? {
    /**
     * Reads [stride] pixels from the top of column width - offset.element. With [width] equal to the
     * bitmap width, offset.element must be at least 1 to keep x inside it. [buffer] is filled first.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    width - offset.element,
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
