/*
 * Puts a description into the description text after passing it through ignoreNewLine first.
 */
package app.seriesdetail

import app.text.ignoreNewLine
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class DescriptionLambda(private val fragment: SerialPcuDetailFragment) : (String) -> Unit {
    override fun invoke(desc: String) {
        fragment.binding.descriptionText.setText(ignoreNewLine(desc))
    }
}
