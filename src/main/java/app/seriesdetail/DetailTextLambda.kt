/*
 * Writes the received text unchanged into the fragment's title text view.
 */
package app.seriesdetail

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class DetailTextLambda(private val fragment:SerialPcuDetailFragment):(String) -> Unit {
    override fun invoke(text: String) {
        fragment.binding.titleText.setText(text)
    }
}
