/*
 * Click handler whose mode, fixed at construction, chooses the action. Mode 0 starts payment, and
 * any other value continues shopping and logs "continue_click".
 */
package listeners;

import android.view.View;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

public final class ContinueClickListener implements View.OnClickListener {
   public final int mode;
   public final ShoppingCartFragment fragment;

   public ContinueClickListener(ShoppingCartFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         case 0:
            this.fragment.startPayment();
            break;

         // Every nonzero mode lands here, not only 1, and only this branch logs an event.
         default:
            this.fragment.continueShopping();
            FBYBaseFragment.logEvent("continue_click");
      }

   }
}
