/*
 * Click handler whose construction-time mode chooses between continuing shopping (mode 0) and
 * opening the upsell (any other value). Neither branch logs an event.
 */
package listeners;

import android.view.View;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

public final class ShoppingCartClickListener implements View.OnClickListener {
   public final int mode;
   public final ShoppingCartFragment fragment;

   public ShoppingCartClickListener(ShoppingCartFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         case 0:
            this.fragment.continueShopping();
            break;

         default:
            this.fragment.openUpsell();
      }

   }
}
