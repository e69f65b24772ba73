/*
 * Confirm handler for the prison rule prompt. It closes the result screen, resets the cart split
 * and refreshes the parent listener's cart fragment.
 */
package listeners;

import com.alnoro.jallator.Cart;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;

import address.ConfirmCallback;

public final class DismissAndResetListener implements ConfirmCallback {
   public final AddressSelectionListener parent;
   /**
    * The screen to finish, passed from showPhotos. It is a different object from parent.activity,
    * which is the one refreshed.
    */
   public final BaseActivity activity;

   public DismissAndResetListener(AddressSelectionListener parent, BaseActivity activity) {
      this.parent = parent;
      this.activity = activity;
   }

   @Override
   public final void onConfirm() {
      this.activity.finish();
      Cart.getInstance().resetSplit();
      this.parent.activity.shoppingCartFragment.refreshCart();
   }
}
