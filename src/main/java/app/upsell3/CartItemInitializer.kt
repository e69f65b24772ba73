/*
 * Callback that, given a photo guid, records the count, finish kind, image meta and provider item
 * id for that guid on the wrapped cart item; the photo argument is ignored.
 */
package app.upsell3

import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.MDPhotoEditHelper

class CartItemInitializer(
    private val cartItem: MDCart.MDCartItem,
    private val size: Int,
    private val kind: String,
    private val meta: MDPhotoEditHelper.MDImageMeta,
    private val providerItemId: String,
) : (String, Any?) -> Unit {
    override fun invoke(guid: String, photo: Any?) {
        cartItem.setCountAndFinish(size, guid)
        cartItem.setFinish(guid, kind)
        cartItem.setPhotoMeta(guid, meta)
        cartItem.backgroundIds[guid] = providerItemId
    }
}
