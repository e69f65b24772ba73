/*
 * Stores a compound button's checked state in the static Cart.rememberSwitch each time it changes,
 * in the same way as the other checkbox listeners in this package.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.payment.PaymentDialogActivity;

public final class DialogCartFlagListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String cardNumber = PaymentDialogActivity.savedCardNumber;
        Cart.rememberSwitch = isChecked;
    }
}
