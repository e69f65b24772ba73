/*
 * Parses HTML with the fragment's parseHtml and shows the result in the info text view.
 */
package app.seriesdetail

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class HtmlTextLambda(private val fragment:SerialPcuDetailFragment): (String) ->Unit {
    override fun invoke(html: String) {
        var result = fragment.parseHtml(html)
        fragment.binding.infoText.setText(result)
    }
}
