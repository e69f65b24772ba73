/*
 * Connects PromoManager's promo callbacks to an upsell payment activity. Server replies go to
 * onDataReceived, clearing the promo input restarts the price query, and error code 12 starts the
 * session-expired handling. A promo result with a message opens a non-cancelable alert whose OK
 * button is handled by UpsellPaymentDialogListener with the same dialog code. The progress,
 * dismiss and refresh callbacks do nothing.
 */
package app.upsell;

import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import app.analytics.tracking.LocaleHelper;
import app.common.AppLog;
import app.core.PromoManager;
import app.core.PromoResetHelper;
import app.ui3.LoadingDialogs;
import com.alnoro.jallator.workflow.pages.upsell.BaseUpsellPaymentActivity;
import com.zalrolix.fpuk.R;

import org.json.JSONObject;

public final class UpsellPaymentCheckoutListener implements PromoManager.PromoCallbacks {
    public final BaseUpsellPaymentActivity activity;

    public UpsellPaymentCheckoutListener(final BaseUpsellPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServerResponse(final JSONObject response) {
        activity.onDataReceived(response, null);
    }

    @Override
    public void setErrorCode(final int errorCode) {
        try {
            // Other error codes are ignored; exceptions from the session handling are reported
            // through AppLog and not rethrown.
            if (12 == errorCode) {
                activity.onSessionExpired();
            }
        } catch (Exception e) {
            AppLog.sendExceptionToGA(e);
        }
    }

    @Override
    public void clearPromoInput() {
        activity.startPriceQuery();
    }

    @Override
    public PromoResetHelper getPromoState() {
        // The promo state is created on first use and stored on the activity, so later calls
        // return the same PromoResetHelper.
        if (activity.paymentHelper == null) {
            activity.paymentHelper = new PromoResetHelper();
        }
        return activity.paymentHelper;
    }

    @Override
    public void showResult(final boolean useAsCoupon,
                           final int dialogCode,
                           final String title,
                           final String message,
                           final boolean singlePromo,
                           final boolean policyLock,
                           final boolean isPresentedCode,
                           final boolean presentedCodeUsed) {
        // A null or empty message shows no dialog, but the progress dialog is still dismissed
        // below.
        if (!TextUtils.isEmpty(message)) {
            String actualTitle = (TextUtils.isEmpty(title) ? LocaleHelper.getString(R.string.DLG_TITLE_CART_ERROR) : title);
            // Code 48 shows no title even when one is given; otherwise a missing title falls back
            // to the cart error string.
            if (dialogCode == 48) {
                actualTitle = "";
            }
            final AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(actualTitle).setMessage(message)
                    .setPositiveButton(R.string.TXT_OK, new UpsellPaymentDialogListener(activity, dialogCode, isPresentedCode, presentedCodeUsed)).setCancelable(false);
            dialog.create().show();
        }

        try {
            LoadingDialogs.dismissProgress(activity);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void dismiss() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void refreshView() {
    }
}
