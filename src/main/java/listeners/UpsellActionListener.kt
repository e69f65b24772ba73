/*
 * Handles three upsell actions picked by type. Type 0 removes an upsell id from the cart and
 * unchecks its box. When the row's product type is 65, it also clears the gift mailer settings of
 * the RectangleCalendar book, and then it refreshes the cart. The other two types open a
 * SizeAndCountPickerDialog for a quantity. Its result is wired through a CallbackDispatcher built
 * with 7 for the dynamic case and 10 for the mask case, plus the fragment and item.
 */
package listeners

import android.os.Bundle
import android.view.View
import app.callbacks.CallbackDispatcher
import com.alnoro.jallator.Cart
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.zalrolix.calendar.mode.IxriTra
import com.zalrolix.calendar.mode.BookManager
import com.zalrolix.fpuk.R
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment
import com.zalrolix.screens.garlevel.upsell.product.mask.model.MaskItem
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment
import com.zalrolix.views.SizeAndCountPickerDialog
import app.core3.AppState
import app.upsell3.ProductJsonManager
import app.context.StringResources

internal class UpsellActionListener(
    val type: Int,
    val subItem: Any,
    val quantity: Any
) : View.OnClickListener {
    override fun onClick(view: View) {
        when(type) {
            0 -> {
                (subItem as String).apply {
                    // upsellIds is asserted non-null, so a cart with no list throws
                    // NullPointerException.
                    Cart.getInstance().upsellIds!!.remove(this)
                    Cart.getInstance().setUpsellBoxChecked(this, false)
                }
                ProductJsonManager.getProductTypeId((quantity as CartSummaryItem).realCartId).let {
                    if(it == 65) {
                        val bookType = IxriTra.IxriTraType.RectangleCalendar
                        BookManager.getInstance(bookType).setGiftMailerEnabled(false)
                        BookManager.getInstance(bookType).setGiftMailerUpsellingKey(null)
                    }
                }
                SkuTypeResolver.notifyCartChanged()
                SkuTypeResolver.getCartScreen().refreshList()
                SkuTypeResolver.getCartScreen().refreshSummary()
            }
            1 -> {
                (subItem as DynamicFragment).apply {
                    val newInstance = SizeAndCountPickerDialog()
                    newInstance.listener = CallbackDispatcher(
                        7,
                        subItem,
                        quantity as DynamicItem
                    )
                    val arguments = Bundle()
                    // The current quantity is read through its string form, so it must hold an
                    // integer value.
                    arguments.putInt("count", viewModel.quantity.value.toString().toInt())
                    arguments.putString("type", "count")
                    // A minQuantity or maxQuantity of zero or below sets no bound; the minimum
                    // goes in the arguments while the maximum is set on the dialog.
                    if (minQuantity > 0) arguments.putInt("minValue", minQuantity)
                    if (maxQuantity > 0) newInstance.maxCount = maxQuantity
                    newInstance.setArguments(arguments)
                    newInstance.title = StringResources.getString(R.string.TXT_UPSELL_QUANTITY)
                    newInstance.show(parentFragmentManager, "SizeAndCountPickerDialog")
                }
            }
            else -> {
                (subItem as MaskFragment).apply {
                    val newInstance = SizeAndCountPickerDialog()
                    newInstance.listener = CallbackDispatcher(
                        10,
                        subItem,
                        this@UpsellActionListener.quantity as MaskItem
                    )
                    val arguments = Bundle()
                    arguments.putInt("count", quantity)
                    arguments.putString("type", "count")
                    newInstance.setArguments(arguments)
                    // The title comes from the application context here rather than from
                    // StringResources.
                    newInstance.title = AppState.getApplication().getString(R.string.TXT_UPSELL_QUANTITY)
                    newInstance.show(parentFragmentManager, "SizeAndCountPickerDialog")
                }
            }
        }
    }
}
