/*
 * OK handler for the dialog shown when every size is blocked. It empties the cart, then starts
 * photo selection from history from the parent's cart screen.
 */
package listeners;

import android.content.DialogInterface;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.home.HomeFragment;

public final class PhotoHistoryDialogListener implements DialogInterface.OnClickListener {
   public final AddressSelectionListener parent;

   public PhotoHistoryDialogListener(AddressSelectionListener parent) {
      this.parent = parent;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      // The cart is cleared before selection restarts, so none of the blocked items stay in it.
      Cart.getInstance().removeAllItems();
      HomeFragment.startSelectPhoto_FP_FromHistory(this.parent.activity);
   }
}
