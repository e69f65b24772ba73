/*
 * Passes the HTML and a new HtmlTextLambda to notNullOrEmpty, which decides whether the info text
 * is set.
 */
package app.seriesdetail

import app.text.notNullOrEmpty
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.detail.SerialPcuDetailFragment

class NotEmptyHtmlLambda(val fragment:SerialPcuDetailFragment) : (String?) -> Unit
{
    override fun invoke(html: String?) {
        html.notNullOrEmpty(HtmlTextLambda(fragment))
    }
}
