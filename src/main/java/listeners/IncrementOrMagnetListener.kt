/*
 * Handles taps for two unrelated views, picked by which constructor built the listener. The
 * MagnetFragment constructor sets type 1: a tap is ignored unless the cart item for the key still
 * exists, otherwise it logs a tracking event and opens the photo picker for that image index. The
 * cart constructor sets type 0: a tap raises the row's count by one step up to a limit, shows it,
 * writes the quantity back and logs the tap.
 */
package listeners

import app.log.AnalyticsEvents
import android.view.View
import android.widget.TextView
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment
import app.garlevel.clicks.ImageTouchViewCallback
import app.garlevel.GarleVelHelper
import app.upsell3.ProductJsonManager
import app.toggle.EventTracker
import app.upsell4.UpsellManager

internal class IncrementOrMagnetListener: View.OnClickListener {

    constructor(
        subItem: MagnetFragment,
        cartItemKey: String,
        index: Int
    ): super() {
        type = 1
        this.subItem = subItem
        this.quantity = cartItemKey
        this.index = index
    }

    /**
     * Here the limit is stored in index and the TextView in quantity, so the fields do not match
     * the parameter names.
     */
    constructor(
        subItem: CartSummaryItem,
        quantity: Int,
        quantityView: TextView
    ): super() {
        type = 0
        this.subItem = subItem
        this.index = quantity
        this.quantity = quantityView
    }

    val type: Int
    val subItem: Any
    val index: Int
    val quantity: Any

    override fun onClick(view: View) {
        if(type != 0) {
            val fragment = subItem as MagnetFragment
            val cartItemKey = quantity as String
            val index = index
            if (UpsellManager.getInstance().getCartItem(cartItemKey) == null) {
                return
            }
            EventTracker.getInstance()
            EventTracker.trackEvent(
                "PCU Magnet - image touch view $index - OnClickListener",
                "",
                ImageTouchViewCallback(index)
            )
            fragment.openPhotoPicker(fragment.activity, index)
        }
        else {
            val subItem = subItem as CartSummaryItem
            val quantity = index
            val quantityView = this.quantity as TextView
            val i = subItem.item_count
            // With a limit of 10, an item_count of 10 returns and leaves everything unchanged.
            if (i >= quantity) return
            GarleVelHelper.getInstance()
            // item_count is incremented before the call, which receives the raised value and the
            // old one, and the result then replaces item_count.
            subItem.item_count = GarleVelHelper.getNextQuantity(
                ++subItem.item_count,
                i,
                subItem.realCartId
            )
            quantityView.text = subItem.item_count.toString()
            ProductJsonManager.getProductTypeId(subItem.realCartId).let {
                // Type 65 and copy items store one more than the stored count rather than
                // item_count.
                if (it == 65 || subItem.isCopyItem) {
                    GarleVelHelper.getInstance()
                    SkuTypeResolver.updateQuantity(
                        ProductJsonManager.getCount(subItem.realCartId) + 1,
                        subItem
                    )
                } else {
                    SkuTypeResolver.updateQuantity(subItem.item_count, subItem)
                }
            }
            AnalyticsEvents.ShoppingCartQuantityUpTapped()
        }
    }
}
