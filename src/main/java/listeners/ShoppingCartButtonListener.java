/*
 * Click handler keyed by a mode fixed at construction. Mode 0 checks out with all three flags
 * false, and any other value asks the hosting ShoppingCartActivity to select an address.
 */
package listeners;

import android.view.View;

import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

public final class ShoppingCartButtonListener implements View.OnClickListener {
   public final int mode;
   public final ShoppingCartFragment fragment;

   public ShoppingCartButtonListener(ShoppingCartFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         case 0:
            this.fragment.checkout(false, false, false);
            break;

         // The cast requires the fragment to be attached to a ShoppingCartActivity; otherwise it
         // throws, or getActivity() returns null.
         default:
            ((ShoppingCartActivity)this.fragment.getActivity()).selectAddress();
      }

   }
}
