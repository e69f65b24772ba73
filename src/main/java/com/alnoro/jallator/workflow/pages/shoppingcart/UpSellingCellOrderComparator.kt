/*
 * Orders upsell cells ascending by their order field, for sorting upsellingsArray.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart

import java.util.Comparator

class UpSellingCellOrderComparator : Comparator<CartSummary.UpSellingCell> {
    override fun compare(uc1: CartSummary.UpSellingCell, uc2: CartSummary.UpSellingCell): Int {
        return uc1.order - uc2.order
    }
}
