package listeners

import app.upsell3.ProductJsonManager
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment
import java.lang.ref.WeakReference

/**
 * The shopping cart screen that shows now, for the listeners of its rows. ShoppingCartFragment
 * registers itself while it is resumed.
 */
object SkuTypeResolver {
    private var cartScreen: WeakReference<ShoppingCartFragment>? = null

    @JvmStatic
    fun setCartScreen(screen: ShoppingCartFragment?) {
        cartScreen = if (screen == null) null else WeakReference(screen)
    }

    @JvmStatic
    fun getCartScreen(): ShoppingCartFragment = cartScreen!!.get()!!

    /**
     * The cart's contents change: the shown cart asks for its price again.
     */
    @JvmStatic
    fun notifyCartChanged() {
        cartScreen?.get()?.refreshCart()
    }

    /**
     * Stores the new count of a cart item (a string, as getCount reads it) and asks for a new price.
     */
    @JvmStatic
    fun updateQuantity(count: Int, item: CartSummaryItem) {
        ProductJsonManager.productJsonMap[item.realCartId]?.optJSONObject("params")?.put("count", count.toString())
        notifyCartChanged()
    }
}
