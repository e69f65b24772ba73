/*
 * Shows a description in the info text after the fragment's parser converts it from HTML.
 */
package app.seriesdetail

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class DescriptionHtmlLambda(private val fragment: SerialPcuDetailFragment) : (String) -> Unit {
    override fun invoke(desc: String) {
        fragment.binding.infoText.setText(fragment.parseHtml(desc))
    }
}
