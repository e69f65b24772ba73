/*
 * Stores a compound button's new checked state in the static Cart.rememberSwitch, the same field
 * that the other checkbox listeners write.
 */
package app.listeners;

import android.widget.CompoundButton;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

public final class SaveFlagCheckListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        int flag = PaymentActivity.UNUSED_FLAG;
        Cart.rememberSwitch = b;
    }
}
