package products

import android.net.Uri
import android.text.TextUtils
import app.core3.AppState

/**
 * Addresses of the product service.
 */
object ProductServicesUtil {
    /**
     * The address of one product's data on the app's server, or "" without a product id.
     */
    @JvmStatic
    fun getProductUrl(productId: String?): String {
        if (TextUtils.isEmpty(productId)) {
            return ""
        }
        return Uri.parse(AppState.getServerUrl()).buildUpon()
            .path("/api/site.get_product_data")
            .appendQueryParameter("product_id", productId)
            .build().toString()
    }
}
