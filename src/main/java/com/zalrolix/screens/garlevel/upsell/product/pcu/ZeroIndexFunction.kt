/*
 * Maps every preview position to index 0, whatever position it is given.
 */
package com.zalrolix.screens.garlevel.upsell.product.pcu

object ZeroIndexFunction : (Int) -> Int {
    override fun invoke(position: Int): Int {
        return 0
    }
}
