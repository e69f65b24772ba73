package app.callback.dispatch

import app.core3.AppState
import app.product.ProductType
import app.upload.ImageUploader
import app.upsell4.UpsellManager
import com.zalrolix.common.MDCart
import org.json.JSONObject

class ActionCallback(val kind: Int) {
    /**
     * Treats the value as a cart item id and uploads that item, unless the app type skips uploads.
     */
    fun apply(obj: Any?) : Any? {
        UpsellManager.getInstance()
        // The item is looked up even when the app type below skips the upload.
        val cartItem = MDCart.getInstance().findItemById(obj as String?)
        return when (AppState.getAppName()) {
            // These four product types get an empty JSONObject and never start an upload.
            ProductType.InkCards, ProductType.FPCards, ProductType.Postagram, ProductType.Gifts -> JSONObject()
            else -> ImageUploader.startUpload(cartItem.buildUploadTask())
        }
    }
}
