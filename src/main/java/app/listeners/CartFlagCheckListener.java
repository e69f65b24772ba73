/*
 * Copies a compound button's checked state into the static Cart.rememberSwitch, so the value lives
 * in a shared static field rather than in the listener.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

public final class CartFlagCheckListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int flag = PaymentActivity.UNUSED_FLAG;
        Cart.rememberSwitch = isChecked;
    }
}
