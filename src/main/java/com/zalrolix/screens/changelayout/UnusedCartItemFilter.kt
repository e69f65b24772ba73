/*
 * True for a cart item whose itemId matches no photoId among the given item's photos.
 */
package com.zalrolix.screens.changelayout

import com.zalrolix.common.MDCart
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem

class UnusedCartItemFilter(private val item: DynamicItem): (MDCart.MDCartItem) -> Boolean{
    override fun invoke(it: MDCart.MDCartItem): Boolean{
        return item.photos.none { photo -> photo.photoId == it.itemId }
    }
}
