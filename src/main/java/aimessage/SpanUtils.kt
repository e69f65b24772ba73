/*
 * Copies the StyleSpans of a spanned source onto a new string of the given text, clamped so partly
 * typed text keeps the styling of what it shows.
 */
package aimessage

import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan

fun withExactSpan(spanned: Spanned, text: CharSequence): SpannableString {
    val mutable = SpannableString(text)
    val spans = spanned.getSpans(0, spanned.length, StyleSpan::class.java)
    for (span in spans) {
        val start = spanned.getSpanStart(span).coerceAtLeast(0)
        val end = spanned.getSpanEnd(span).coerceAtMost(text.length)
        val flags = spanned.getSpanFlags(span)
        // E.g. a bold span 4..10 over text of length 7 becomes 4..7, and a span starting at 7 or
        // later is dropped.
        if (start < end) {
            mutable.setSpan(span, start, end, flags)
        }
    }
    return mutable
}
