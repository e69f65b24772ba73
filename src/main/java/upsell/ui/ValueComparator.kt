/*
 * Orders DynamicCategory items by ascending weight, using compareValues.
 */
package upsell.ui

import app.layout3.DynamicCategory

class ValueComparator<T> : Comparator<DynamicCategory> {
    override fun compare(o1: DynamicCategory, o2: DynamicCategory): Int {
        return compareValues(o1.weight, o2.weight)
    }
}
