/*
 * Pairs a number with a display tag. Only the number defines identity, so labels with different
 * tags can be equal.
 */
package app.gallery.albums

class NumberedLabel(val number: Int, val tag: String) : NamedItem {
    /**
     * Defaults the tag to the number's text; for example, 7 gives "7".
     */
    constructor(number: Int) : this(number, "$number")

    override val displayName: String
        get() = tag

    // Equality depends only on the number.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NumberedLabel) return false

        return number == other.number
    }

    override fun hashCode(): Int {
        return number
    }
}
