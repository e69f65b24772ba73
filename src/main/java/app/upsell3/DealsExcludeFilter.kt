/*
 * An InputFilter that strips text as it is entered. It removes characters flagged as illegal,
 * emoji, code points listed for the given font, and right-to-left characters, in that order.
 * filter returns a replacement only when the cleaned text differs from the inserted range, so
 * unchanged input is accepted as typed.
 */
package app.upsell3

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import app.colors.EmojiUtils
import app.log.Logger

class DealsExcludeFilter(val fontName: String) : InputFilter {

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val sb = source.subSequence(start, end).toString()
        Logger.i(TAG, "filter before:$sb")

        // removeIllegalCharactor runs first, and emoji removal then works on its output.
        var value: String? = EmojiUtils.removeEmoji(EmojiUtils.removeIllegalCharactor(true, sb))

        if (!TextUtils.isEmpty(fontName)) {
            value = illegalCharactor(fontName, value)
        }

        // 过滤阿拉伯语
        var rtl: String = ""
        // Each UTF-16 char is checked on its own. Chars in the four right-to-left directionality
        // classes are dropped and all others are kept, so "ab" followed by an Arabic letter
        // becomes "ab".
        if (!TextUtils.isEmpty(value)) {
            val ret: StringBuilder = StringBuilder()
            var index = 0
            val countIndex: Int = value!!.length
            while (index < countIndex) {
                val c = value[index]
                val d = Character.getDirectionality(c)
                when (d) {
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT,
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC,
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT_EMBEDDING,
                    Character.DIRECTIONALITY_RIGHT_TO_LEFT_OVERRIDE,
                    -> {
                    }
                    else -> {
                        ret.append(c)
                    }
                }
                ++index
            }
            // If every char was dropped, rtl stays empty.
            if (ret.isNotEmpty()) {
                rtl = ret.toString()
            }
        }
        Logger.i(TAG, "filter after:$sb")
        // Returning null keeps the source unchanged. Any other value replaces the inserted range,
        // so an empty string rejects the input entirely. For plain "abc", nothing changes and null
        // is returned.
        return if (!TextUtils.equals(rtl, sb)) {
            rtl
        } else {
            null
        }
    }

    // Removes the code points listed for this font; on failure keeps what was collected so far
    private fun illegalCharactor(fontName: String, value: String?): String? {
        val sb = StringBuilder()
        try {
            if (!value.isNullOrEmpty()) {
                // A font with no entry or an empty list in LayoutCache.layouts leaves the text
                // unchanged.
                val codes: List<Int>? = LayoutCache.layouts[fontName]
                if (codes.isNullOrEmpty()) {
                    return value
                }

                // Walking by code point keeps surrogate pairs together, so a listed supplementary
                // character is removed whole rather than split.
                val code_point_count = value.codePointCount(0, value.length)
                for (i in 0 until code_point_count) {
                    val offset = value.offsetByCodePoints(0, i)
                    val code_point = value.codePointAt(offset)
                    val e = Character.toChars(code_point)
                    val test = e.joinToString("")
                    Logger.i("CodePoint", "$test code_point: $code_point")
                    if (!codes.contains(code_point)) {
                        sb.append(test)
                    }
                }
                return sb.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return sb.toString()
        }
        return value
    }

    companion object {
        private const val TAG: String = "GarleVelExcludeFilter"
    }
}
