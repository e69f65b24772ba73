/*
 * Hides the fragment's CTA container when given true and shows it when given false; a null
 * container is left alone.
 */
package app.imageloading

import android.view.View

import com.zalrolix.screens.garlevel.upsell.product.pcu.DynamicScrollableFragment

class CtaVisibilityHandler(private val fragment: DynamicScrollableFragment) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        if (visible) {
            fragment.ctaContainer?.visibility = View.GONE
        } else {
            fragment.ctaContainer?.visibility = View.VISIBLE
        }
    }
}
