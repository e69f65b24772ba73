/*
 * Forwards each quantity it is invoked with to the square's updateQuantity.
 */
package app.upsell.dynamic

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.view.QtySquare

class QtyChangeListener(private val square: QtySquare) : Function1<Int, Unit> {
    override fun invoke(quantity: Int) {
        square.updateQuantity(quantity)
    }
}
