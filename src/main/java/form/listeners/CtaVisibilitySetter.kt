/*
 * Hides the fragment's call-to-action container when passed true and shows it when passed false.
 * Nothing happens if the container is null.
 */
package form.listeners

import android.view.View
import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicFormPreviewFragment

class CtaVisibilitySetter(private val fragment: DynamicFormPreviewFragment) :
    (Boolean) -> Unit {
    override fun invoke(isOpen: Boolean) {
        if (isOpen) fragment.ctaContainer?.visibility =
            View.GONE else fragment.ctaContainer?.visibility =
            View.VISIBLE
    }
}
