/*
 * Keyed "yearMonths:" plus the year; with no equals override, two groups for the same year are not
 * equal.
 */
package data.photos.group

class YearMonthsGroup(val year: Int) : PhotoGroup {
    override fun key() = "yearMonths:$year"
}
