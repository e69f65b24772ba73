/*
 * Hides the fragment's progress indicator and disables the call-to-action container on error, and
 * ignores the throwable itself.
 */
package form.listeners

import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicFormPreviewFragment

class ErrorHandler(private val fragment:DynamicFormPreviewFragment) : (Throwable?) -> Unit {
    override fun invoke(thrawable: Throwable?) {
        fragment.hideRefreshProgress()
        fragment.ctaContainer?.setEnabled(false)
    }
}
