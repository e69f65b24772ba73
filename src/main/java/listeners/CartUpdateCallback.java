/*
 * Confirm handler that applies a cart split using the size limit and removal flag fixed at
 * construction, then starts address selection on the fragment.
 */
package listeners;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

import address.ConfirmCallback;

public final class CartUpdateCallback implements ConfirmCallback {
   public final boolean shouldRemove;
   public final int sizeLimit;
   public final ShoppingCartFragment fragment;

   public CartUpdateCallback(ShoppingCartFragment fragment, boolean shouldRemove, int sizeLimit) {
      this.fragment = fragment;
      this.shouldRemove = shouldRemove;
      this.sizeLimit = sizeLimit;
   }

   @Override
   public final void onConfirm() {
      // Both values are final, so each confirm applies the same split before the address step
      // begins.
      Cart.getInstance().setSplitCart(this.sizeLimit, this.shouldRemove);
      this.fragment.selectAddress();
   }
}
