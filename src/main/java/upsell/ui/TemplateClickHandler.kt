/*
 * Handles a tap on a template preview. It logs a design-pick event for storage-box upsells. Then
 * it either shows the template directly or, if the layout has text slots, starts text editing on
 * the first slot. The layout's productId keys the dynamic item, the event and the activity calls.
 */
package upsell.ui

import app.cart.dynamic.DynamicItemManager
import app.event.DesignPickEvent
import app.layout3.PageLayout
import app.garlevel.GarleVelHelper
import app.upsell4.UpsellManager
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.select.template.MDSelectTemplateFragment
import com.viewpagerindicator.AnalyticsHolder

class TemplateClickHandler(val fragment: MDSelectTemplateFragment) : (PageLayout) -> Unit {
    override fun invoke(pageLayout: PageLayout) {
        val activity = fragment.activity
        val upsellActivity = activity as? MDUpsellTemplateActivity
        val item = DynamicItemManager.getInstance().getItem(pageLayout.productId)
        // The !! throws if no upsell is current, so one must be set before any tap.
        if (GarleVelHelper.isStorageBoxType(UpsellManager.getInstance().currentUpsell!!)) {
            val event = DesignPickEvent(pageLayout.productId)
            AnalyticsHolder.listener?.onEvent(event)
        }
        val textSlots = item?.getLayout()?.textSlots
        // This check covers a missing item or layout as well as a layout with no slots; each of
        // these cases goes straight to showing the template.
        if (textSlots.isNullOrEmpty()) {
            val templateActivity = fragment.activity as? MDUpsellTemplateActivity
            templateActivity?.templateId = pageLayout.productId
            fragment.viewModel?.templateSelected = true
            templateActivity?.showTemplate(pageLayout.productId)
        } else {
            val templateActivity = fragment.activity as? MDUpsellTemplateActivity
            templateActivity?.prepareEditText(0, pageLayout.productId, textSlots.firstOrNull()?.name)
        }
    }
}
