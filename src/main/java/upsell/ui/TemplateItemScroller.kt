/*
 * Click callback for a category tab. It scrolls the tab strip so the tapped tab is centred,
 * selects that category in the fragment, and logs a filter-select event when the current upsell is
 * a storage box.
 */
package upsell.ui

import android.graphics.Point
import android.graphics.Rect
import android.view.View
import app.event.FilterSelectEvent
import app.garlevel.GarleVelHelper
import app.upsell4.UpsellManager
import com.zalrolix.screens.select.template.MDSelectTemplateFragment
import com.viewpagerindicator.AnalyticsHolder

class TemplateItemScroller(val fragment: MDSelectTemplateFragment, val position: Int) : (Int, View) -> Unit {
    override fun invoke(index: Int, itemView: View) {
        val rect = Rect()
        val point = Point()
        fragment.binding.category.getChildVisibleRect(itemView, rect, point)
        // Offset that brings the tapped tab to the middle of the list
        val t = (rect.left - (position - itemView.width) / 2)
        fragment.binding.category.smoothScrollBy(t, 0)
        fragment.selectCategory(index)
        if (GarleVelHelper.isStorageBoxType(UpsellManager.getInstance().currentUpsell!!)) {
            val event = FilterSelectEvent(fragment.categoryList[index].name)
            AnalyticsHolder.listener?.onEvent(event)
        }
    }
}
