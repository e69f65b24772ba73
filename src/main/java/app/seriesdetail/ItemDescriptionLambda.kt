/*
 * Ignores the received text and shows the captured item's name in the description text, after
 * passing it through ignoreNewLine.
 */
package app.seriesdetail

import app.galnovio.TemplateNode
import app.text.ignoreNewLine
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class ItemDescriptionLambda(private val fragment:SerialPcuDetailFragment,val item: TemplateNode):(String) -> Unit {
    override fun invoke(text: String) {
        fragment.binding.descriptionText.setText(ignoreNewLine(item.name))
    }
}
