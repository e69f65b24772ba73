package app.bitmapcrop

import kotlin.jvm.internal.Ref
import android.graphics.Bitmap
import java.util.Arrays
import kotlin.ranges.IntRange

/** Fills [buffer] with the value of [reference], reads one column of [bitmap] into [pixels] and compares the two. */
class TopLeftMatchTask(
    private val buffer: IntArray,
    private val reference: Ref.IntRef,
    private val bitmap: Bitmap,
    private val pixels: IntArray,
    private val offset: Ref.IntRef,
    private val stride: Int,
) : () -> Any? {
    /**
     * The fill runs before the read and the compare, so [buffer] holds only reference.element.
     * [pixels] receives the first [stride] pixels of column offset.element, packed contiguously by
     * stride 1.
     */
    override fun invoke(): Any =
            Arrays.fill(buffer, reference.element).also {
                bitmap.getPixels(
                    pixels,
                    0,
                    1,
                    offset.element,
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
