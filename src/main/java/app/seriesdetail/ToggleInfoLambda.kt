/*
 * Passes a visibility flag unchanged to the fragment's toggleInfoVisable.
 */
package app.seriesdetail

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class ToggleInfoLambda(val fragment: SerialPcuDetailFragment) : (Boolean) -> Unit
{
    override fun invoke(visible: Boolean) {
        fragment.toggleInfoVisable(visible)
    }
}
