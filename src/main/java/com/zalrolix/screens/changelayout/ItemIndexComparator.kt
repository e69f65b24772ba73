/*
 * Orders layout templates by ascending sortOrder, comparing the values with compareValues.
 */
package com.zalrolix.screens.changelayout

import app.layout3.LayoutTemplate

class ItemIndexComparator<T> : Comparator<LayoutTemplate>{
    override fun compare(left: LayoutTemplate, right: LayoutTemplate): Int {
        return compareValues(left.sortOrder, right.sortOrder)
    }
}
