/*
 * Acts on a dialog button in one of two modes picked by type, casting its three untyped arguments
 * to match, so a mismatched set throws ClassCastException. Type 0 removes a cart row: it dismisses
 * the dialog, detaches the row's view, lowers or deletes the stored cart entry, then refreshes the
 * cart list and summary and logs the removal. Any other type sets a shared flag, reports a
 * dismissal with null to the picker listener and calls onPickerClosed on the selector's fragment.
 */
package listeners

import app.log.AnalyticsEvents
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker
import app.garlevel.GarleVelHelper
import app.galnovio.GalnoVioSelector
import app.upsell3.ProductJsonManager
import kotlin.jvm.internal.Ref
import java.io.Serializable
import java.util.concurrent.atomic.AtomicBoolean

internal class CartRemoveOrPickListener(
    val type: Int,
    val subItem: Serializable,
    val quantity: Any,
    val quantityView: Any
) : DialogInterface.OnClickListener {
    override fun onClick(
        dialogInterface: DialogInterface,
        index: Int
    ) {
        if(type == 0) {
            val subItem = subItem as CartSummaryItem
            val quantity = quantity as ViewGroup
            // The row view is held in the element of a Ref.ObjectRef and may be null.
            val quantityView = quantityView as Ref.ObjectRef<*>
            dialogInterface.dismiss()
            SkuTypeResolver.notifyCartChanged()
            quantity.removeView(quantityView.element as View?)
            GarleVelHelper.getInstance()
            ProductJsonManager.getCount(subItem.realCartId).let{
                val productTypeId = ProductJsonManager.getProductTypeId(subItem.realCartId)
                // For type 65 or copy items only this row's share is taken off: a stored count of
                // 5 with item_count 2 becomes 3, while a count of 2 or less removes the entry.
                if (productTypeId == 65 || subItem.isCopyItem) {
                    subItem.item_count.let { itemCount ->
                        if(it > itemCount) {
                            SkuTypeResolver.updateQuantity(it - itemCount, subItem)
                        } else {
                            GarleVelHelper.getInstance()
                            ProductJsonManager.removeData(subItem.realCartId)
                        }
                    }
                } else {
                    GarleVelHelper.getInstance()
                    ProductJsonManager.removeData(subItem.realCartId)
                }
            }
            SkuTypeResolver.getCartScreen().refreshList()
            SkuTypeResolver.getCartScreen().refreshSummary()
            AnalyticsEvents.ShoppingCartRemoveButtonTapped()
        }
        else {
            (subItem as AtomicBoolean).set(true)
            (quantity as SelectPhotoPicker.SelectPhotoPickerListener).pickerDismissed(null)
            (quantityView as GalnoVioSelector).fragment.onPickerClosed()
        }
    }
}
