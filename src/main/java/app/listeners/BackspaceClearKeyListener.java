/*
 * Clears the zip code field of a PaymentActivity on the first Backspace key press, then detaches
 * itself so later Backspace presses edit the field normally. Other keys and key releases are
 * returned as unhandled.
 */
package app.listeners;

import android.view.KeyEvent;
import android.view.View;

import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;

public final class BackspaceClearKeyListener implements View.OnKeyListener {
    public final PaymentActivity activity;

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        int flag = PaymentActivity.UNUSED_FLAG;
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL) {
            activity.zipCodeEdit.setText("");
            activity.zipCodeEdit.setOnKeyListener(null);
            return true;
        }
        return false;
    }

    public BackspaceClearKeyListener(PaymentActivity activity) {
        this.activity = activity;
    }
}
