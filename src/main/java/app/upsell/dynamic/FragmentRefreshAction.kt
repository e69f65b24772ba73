/*
 * Callback that ignores its success flag and calls the activity's onContinue only when the
 * fragment reports ready.
 */
package app.upsell.dynamic

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment

class FragmentRefreshAction
internal constructor(private val fragment: DynamicFragment) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (fragment.isReady) {
            fragment.upsellActivity.onContinue()
        }
    }
}
