/*
 * Click listener for the order confirmation screen. Mode 0 forwards the click to the activity's
 * onPrimaryButtonClicked. Any other mode shows a Yes/No alert asking whether to send a copy of the
 * order.
 */
package app.orderconfirm;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alnoro.jallator.workflow.pages.orderconfirm.OrderConfirmActivity;
import com.zalrolix.fpuk.R;

public final class OrderConfirmClickListener implements View.OnClickListener {
    public final int mode;
    public final OrderConfirmActivity activity;

    public OrderConfirmClickListener(OrderConfirmActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        OrderConfirmActivity activity;
        switch (this.mode) {
            case 0:
                activity = this.activity;
                activity.onPrimaryButtonClicked();
                break;
            default:
                activity = this.activity;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(R.string.SEND_COPY_ALERT_TITLE);
                // "No" uses DialogClickListener(0), which takes no action of its own. "Yes" runs
                // CopyOrderClickListener on the same activity.
                builder.setMessage(R.string.SEND_COPY_ALERT_BODY).setNegativeButton(R.string.TXT_NO, new DialogClickListener(0)).setPositiveButton(R.string.TXT_YES, new CopyOrderClickListener(activity));
                AlertDialog dialog = builder.create();
                dialog.show();
        }

    }
}
