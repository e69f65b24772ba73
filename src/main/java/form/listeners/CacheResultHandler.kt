/*
 * Handles a finished preview request. If the fragment is still attached, it stores the URL, caches
 * it, hides the progress indicator and applies the image; if not, the result is dropped.
 */
package form.listeners

import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicFormPreviewFragment

class CacheResultHandler(private val fragment:DynamicFormPreviewFragment, private val cacheKey: Map<String, Any?>) : (String?) -> Unit {
    override fun invoke(result: String?) {
            if (!fragment.isDetached) {
                fragment.previewUrl = result
                // Cache the result under the form values it was built from
                DynamicFormPreviewFragment.PREVIEW_CACHE.put(cacheKey.toString(), fragment.previewUrl)
                fragment.hideRefreshProgress()
                fragment.applyPreviewImage()
            }
    }

}
