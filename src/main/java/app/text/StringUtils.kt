/*
 * Small string helpers that accept null and return null or an empty result for it instead of
 * throwing.
 */
package app.text

/**
 * Searches again from one past each hit, so overlapping matches count: "aaa" with "aa" gives [0,
 * 1].
 */
fun getCharPositions(s: String?, char: String): MutableList<Int> {
    val positions = mutableListOf<Int>()
    if (s.isNullOrEmpty()) return positions
    var index = s.indexOf(char)
    while (index != -1) {
        positions.add(index)
        index = s.indexOf(char, index + 1)
    }
    return positions
}

/**
 * Trims only spaces, not tabs or newlines, from both ends; an all-space string gives an empty
 * string.
 */
fun removeExtraSpace(s: String?): String? {
    s ?: return null
    var matchFromStart = true
    var start = 0
    var end = s.length - 1
    while (start <= end) {
        val i = if (matchFromStart) start else end
        val match = s[i] == ' '
        if (matchFromStart) {
            if (match) start++ else matchFromStart = false
        } else {
            if (match) end-- else break
        }
    }
    return s.subSequence(start, end + 1).toString()
}

fun ignoreNewLine(s: String?): String? = s?.replace("\n", " ")

/**
 * Turns the two-character sequence backslash and n into a real newline.
 */
fun fixNewLine(s: String?): String? = s?.replace("\\n", "\n")

/**
 * Runs thenClause with the string only when it is non-null and non-empty, and returns whether it
 * was.
 */
fun String?.notNullOrEmpty(thenClause: ((s: String) -> Unit)?  = null): Boolean {
    val isNotNullOrEmpty = this != null && this.isNotEmpty()
    if (isNotNullOrEmpty) {
        thenClause?.let { it(this!!) }
    }
    return isNotNullOrEmpty
}
