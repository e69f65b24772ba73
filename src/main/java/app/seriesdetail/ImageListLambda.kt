/*
 * Loads sample images into the pager adapter, then links the page indicator to the pager.
 */
package app.seriesdetail

import app.ui3.toVisibility
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class ImageListLambda(val fragment:SerialPcuDetailFragment): (List<*>) -> Unit {
    override fun invoke(images: List<*>) {
        // Only SampleImage entries reach the adapter; other elements are dropped.
        fragment.pageAdapter.setItems(images.filterIsInstance<SampleImage>())
        fragment.binding.pageIndicator.setViewPager(fragment.binding.viewPager)
        // The indicator is wanted only when there is more than one page, for example two images.
        fragment.binding.pageIndicator.visibility = toVisibility(images.size > 1, false)
    }
}
