/*
 * Click handler keyed by a mode fixed at construction. Mode 0 checks out with only the second flag
 * true, 1 asks the hosting ShoppingCartActivity to pick an address, and any other value opens the
 * upsell and logs "paypal_click".
 */
package listeners;

import android.view.View;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

public final class PayPalClickListener implements View.OnClickListener {
   public final int mode;
   public final ShoppingCartFragment fragment;

   public PayPalClickListener(ShoppingCartFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         case 0:
            this.fragment.checkout(false, true, false);
            break;

         // getActivity() is cast to ShoppingCartActivity, so the fragment must be attached to that
         // activity; otherwise the cast throws or the result is null.
         case 1:
            ((ShoppingCartActivity)this.fragment.getActivity()).selectAddress();
            break;

         default:
            this.fragment.openUpsell();
            FBYBaseFragment.logEvent("paypal_click");
      }

   }
}
