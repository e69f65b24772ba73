/*
 * Orders banner-config map entries ascending by each value's index using compareValues; the entry
 * keys play no part.
 */
package app.upsell.dynamic

import app.layout3.ScreenConfig
import java.util.Comparator

class SortOrderComparator : Comparator<Map.Entry<String, ScreenConfig.BannerConfig>> {
    override fun compare(a: Map.Entry<String, ScreenConfig.BannerConfig>, b: Map.Entry<String, ScreenConfig.BannerConfig>): Int {
        return compareValues(a.value.index, b.value.index)
    }
}
