/*
 * Orders child factory entries by their uiParam index, ascending; compareValues puts a null
 * uiParam or null index first.
 */
package app.upsell.dynamic

class ChildOrderComparator : Comparator<Map.Entry<String, DynamicCellFactory>> {
    override fun compare(entry1: Map.Entry<String, DynamicCellFactory>, entry2: Map.Entry<String, DynamicCellFactory>): Int {
        return compareValues(entry1.value.uiParam?.index, entry2.value.uiParam?.index)
    }

}
