/*
 * Watches view states and sends the host activity back to the series list on an Error state; null
 * and other states are ignored. The host must be an MDUpsellTemplateActivity.
 */
package app.seriesdetail

import app.loading.ViewState2
import com.zalrolix.screens.garlevel.upsell.page.MDUpsellTemplateActivity
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class UpsellCloseLambda(val fragment: SerialPcuDetailFragment) : (ViewState2?) -> Unit {
    override fun invoke(state: ViewState2?) {
        if (state is ViewState2.Error) {
            ((fragment.requireActivity() as MDUpsellTemplateActivity).showSeriesList())
        }
    }
}
