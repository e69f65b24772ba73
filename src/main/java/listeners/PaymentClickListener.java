/*
 * Click handler keyed by a mode fixed at construction. Mode 0 either submits a zero-total order at
 * once or forwards the tap to the checkout button. Any other value starts payment and logs
 * "apple_or_google_pay_click".
 */
package listeners;

import android.view.View;

import com.alnoro.jallator.FBYBaseFragment;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;

public final class PaymentClickListener implements View.OnClickListener {
   public final int mode;
   public final ShoppingCartFragment fragment;

   public PaymentClickListener(ShoppingCartFragment fragment, int mode) {
      this.mode = mode;
      this.fragment = fragment;
   }

   @Override
   public final void onClick(View v) {
      switch (mode) {
         // A grandtotal of 0.0005 counts as free and is submitted, while 0.01 goes to checkout.
         // The direct path needs the fragment attached to a BasePaymentActivity.
         case 0:
            // A free order is submitted directly instead of going through checkout
            if (this.fragment.cartSummary.grandtotal < 0.001F) {
               ((BasePaymentActivity)this.fragment.requireActivity()).submitCreditCardPayment();
            } else {
               // performClick runs the checkout button's own listener, so both buttons follow one
               // checkout path.
               this.fragment.checkoutButton.performClick();
            }
            break;

         default:
            this.fragment.startPayment();
            FBYBaseFragment.logEvent("apple_or_google_pay_click");
      }

   }
}
