/*
 * Turns an API response into the fragment's image download. A false or missing "result" flag
 * throws; otherwise the "data" string goes to downloadImage as the URL.
 */
package form.listeners

import com.zalrolix.screens.garlevel.upsell.product.formpcu.DynamicFormPreviewFragment
import org.json.JSONObject

class DownloadImageHandler (private val fragment: DynamicFormPreviewFragment ) : (JSONObject) -> Any {
    override fun invoke(response: JSONObject): Any {
        val isSuccess = response.optBoolean("result")
        if (!isSuccess) throw Exception("api error")
        val downloadUrl = response.optString("data")
        return fragment.downloadImage(downloadUrl)
    }

}
