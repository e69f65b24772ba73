/*
 * Handles a tap in one of two modes set by type. Type 0 lowers a cart row's count by one step down
 * to a floor, shows it, writes the quantity back and logs the tap. Any other type marks the tapped
 * mask size as selected and redraws the size list.
 */
package listeners

import app.log.AnalyticsEvents
import android.view.View
import android.widget.TextView
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.zalrolix.screens.garlevel.upsell.product.mask.mc.MaskSelectSizeDialog
import app.garlevel.GarleVelHelper
import app.upsell3.ProductJsonManager

internal class QuantityStepListener(
    val subItem: Any,
    val quantity: Int,
    val type: Int,
    val quantityView: Any
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (type == 0) {
            val subItem = subItem as CartSummaryItem
            val quantity: Int = quantity
            val quantityView: TextView = quantityView as TextView
            val itemCount = subItem.item_count
            // quantity is the floor: with floor 1, a count of 1 returns without change.
            if (itemCount <= quantity) {
                return
            }
            GarleVelHelper.getInstance()
            // The count is decremented before the call, which gets the lowered and the old values;
            // its result becomes the new count.
            subItem.item_count = GarleVelHelper.getNextQuantity(
                --subItem.item_count,
                itemCount,
                subItem.realCartId
            )
            quantityView.text = subItem.item_count.toString()
            ProductJsonManager.getProductTypeId(subItem.realCartId).let {
                // Type 65 and copy items store one less than the stored count rather than
                // item_count.
                if (it == 65 || subItem.isCopyItem) {
                    GarleVelHelper.getInstance()
                    SkuTypeResolver.updateQuantity(
                        ProductJsonManager.getCount(subItem.realCartId) - 1,
                        subItem
                    )
                } else {
                    SkuTypeResolver.updateQuantity(subItem.item_count, subItem)
                }
            }
            AnalyticsEvents.ShoppingCartQuantityDownTapped()
        }
        else {
            val maskSizeViewHolder = subItem as MaskSelectSizeDialog.MaskSizeViewHolder
            val adapter = maskSizeViewHolder.dialog.adapter
            // quantity here is the row index to select.
            adapter.selectedIndex = quantity
            adapter.notifyDataSetChanged()
        }
    }
}
