package com.zalrolix.screens.garlevel.upsell.product.giftscorner

/**
 * What opens the customize page: the product, its category, an optional sub-product and the
 * tracking source.
 */
class CustomizeProductArgs(
    val productId: String?,
    val categoryId: String?,
    val subProductId: String?,
    val source: String?
)
