/*
 * Holds one upsell banner's texts, image links, upselling key and button label, and the nested
 * parser builds it from a JSON object.
 */
package banner.upsell

import app.seriesdetail.optStringList
import java.io.Serializable
import org.json.JSONObject

data class BannerUpsellItem(
    val title: String,
    val content: String,
    val amountText: String,
    val linkList: List<String>,
    val upsellingKey: String,
    val burst: String,
    val buttonText: String
) : Serializable {
    object BannerUpsellItemParser {

        @JvmStatic
        fun parse(json: JSONObject?): BannerUpsellItem? {
            // A null object gives null rather than an item, and the opt getters do not throw when
            // a key is missing.
            json ?: return null
            return BannerUpsellItem(
                title = json.optString("title"),
                content = json.optString("content"),
                amountText = json.optString("amount_txt"),
                linkList = json.optStringList("link_list"),
                upsellingKey = json.optString("upselling_key"),
                burst = json.optString("burst"),
                buttonText = json.optString("button_text")
            )
        }
    }
}
