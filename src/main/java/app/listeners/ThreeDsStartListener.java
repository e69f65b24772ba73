/*
 * On verification start, sets the activity's is3dsVerified flag. When LocaleHelper.isUS() is
 * false, it also stores "is_in_3ds_progress" as true in PreferenceStore, which keeps the flag
 * outside the activity.
 */
package app.listeners;

import com.alnoro.jallator.workflow.pages.payment.PaymentActivity;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import app.payments.threeds.VerificationCallback;

public final class ThreeDsStartListener implements VerificationCallback {
    public final PaymentActivity activity;

    public ThreeDsStartListener(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVerificationStarted() {
        activity.is3dsVerified = true;
        if (!LocaleHelper.isUS()) {
            PreferenceStore.instance().putBoolean("is_in_3ds_progress", true);
        }
    }
}
