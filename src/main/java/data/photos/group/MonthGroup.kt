/*
 * A group for one year and month; year 12, month 3 gives key "month:12/3", with no padding.
 * Equality and hashing use both fields.
 */
package data.photos.group

class MonthGroup(val year: Int, val month: Int) : PhotoGroup {
    override fun key() = "month:$year/$month"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MonthGroup) return false

        if (year != other.year) return false
        if (month != other.month) return false

        return true
    }

    override fun hashCode(): Int {
        // Year 1, month 2 gives 31 + 2 = 33.
        var result = year
        result = 31 * result + month
        return result
    }
}
