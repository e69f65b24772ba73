package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.gifts

import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.cart.SelectedConfiguration
import com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home.FreeGiftProduct
import org.json.JSONObject

/**
 * What the customize page hands on when the user taps Personalize: the product, the quantity,
 * the option chosen on each level and the product's PCU templates (null until they arrived).
 */
class GiftsModel(
    val product: FreeGiftProduct,
    val quantity: Int,
    val selectedConfigurations: List<SelectedConfiguration>,
    val templates: JSONObject?
)
