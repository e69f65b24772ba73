package app.gallery.albums

/**
 * A month tab: row is the year and column the month. Equality uses both and ignores the title,
 * so a tab made from a year and month alone matches the loaded one.
 */
class MonthItem(val row: Int, val column: Int, val title: String = "") : NamedItem {

    val month: Int
        get() = column

    override val displayName: String
        get() = title

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonthItem) return false
        return row == other.row && column == other.column
    }

    override fun hashCode(): Int = 31 * row + column
}
