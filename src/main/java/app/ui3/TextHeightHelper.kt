/*
 * Measures the pixel height of text laid out with a given size, typeface, width and alignment,
 * capped at a number of lines, through one shared TextMeasurer.
 */
package app.ui3

import android.graphics.Typeface
import android.text.DynamicLayout
import android.text.Layout
import android.text.TextPaint

object TextHeightHelper {

    val measurer: TextMeasurer = TextMeasurer()

    class TextMeasurer {
        fun getTextHeight(
                text: String,
                size: Float,
                typeface: Typeface,
                stringWidth: Int,
                alignment: Layout.Alignment,
                line: Int,
                spacingAdd: Float = 0f
        ): Int {
            val paint = TextPaint()
            paint.textSize = size
            paint.typeface = typeface
            val staticLayout = DynamicLayout(text, paint, stringWidth, alignment, 1f, spacingAdd, true)
            return if (staticLayout.lineCount > line) staticLayout.getLineBottom(line - 1) else staticLayout.height
        }
        inline fun measureTextHeight(
                text: String,
                size: Float,
                typeface: Typeface,
                stringWidth: Int,
                alignment: Layout.Alignment,
                line: Int
        ): Int {
            // Gives the same result as getTextHeight with no extra line spacing.
            return getTextHeight(text, size, typeface, stringWidth, alignment, line, 0f)
        }
    }
}
