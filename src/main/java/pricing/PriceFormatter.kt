package pricing

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StrikethroughSpan

/**
 * Price texts.
 */
object PriceFormatter {
    /**
     * price, struck through when strikeThrough is set, then " " + suffix when appendSuffix is set
     * (smaller when smallSuffix is set). Example: "$20", "and up" gives "$20 and up".
     */
    @JvmStatic
    fun formatOriginalText(
        price: String, strikeThrough: Boolean, suffix: String, appendSuffix: Boolean, smallSuffix: Boolean
    ): Spanned {
        val text = SpannableStringBuilder(price)
        if (strikeThrough) {
            text.setSpan(StrikethroughSpan(), 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (appendSuffix) {
            val start = text.length
            text.append(" ").append(suffix)
            if (smallSuffix) {
                text.setSpan(RelativeSizeSpan(0.8f), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return text
    }
}
