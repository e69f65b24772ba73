/*
 * Flips the fragment's boolean loading state on each click and passes 500 to the debounced base.
 * The state must be non-null, or the click throws.
 */
package app.seriesdetail

import android.view.View
import app.ui3.DebouncedClickListener
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class ToggleVisibilityClickListener(private val fragment: SerialPcuDetailFragment) :
    DebouncedClickListener(500) {
    override fun onDebouncedClick(v: View) {
        val visibility = fragment.loadingState.value!!
        fragment.loadingState.value = !visibility
    }
}
