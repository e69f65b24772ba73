/*
 * A group for one year, keyed "year:" plus the year; equality and hash use the year alone.
 */
package data.photos.group

class YearGroup(val year: Int) : PhotoGroup {
    override fun key() = "year:$year"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is YearGroup) return false

        if (year != other.year) return false

        return true
    }

    override fun hashCode(): Int {
        return year
    }

    companion object {
        /**
         * Its key is "year:-1".
         */
        val noYear = YearGroup(-1)
    }
}
