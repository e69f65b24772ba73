/*
 * When verification starts, sets the activity's isGooglePay3dsVerified flag and dismisses its
 * progress dialog. Any Throwable from the dismiss is swallowed so the callback does not fail.
 */
package app.listeners;

import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import app.ui3.LoadingDialogs;
import app.payments.threeds.VerificationCallback;

public final class ProgressDismissListener implements VerificationCallback {
    public final PaymentActivity activity;

    public ProgressDismissListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVerificationStarted() {
        activity.isGooglePay3dsVerified = true;
        try {
            LoadingDialogs.dismissProgress(activity);
        } catch (Throwable ignored) {
        }
    }
}
