/*
 * Handles the server reply to an upsell payment on a BaseUpsellPaymentActivity. If a 3D Secure
 * nonce is available, it is stored as UpsellManager's upsellSource and the payment is submitted
 * with it. If not, the progress dialog closes, the activity switches to UPDATE_CART checkout and
 * pays with the stored upsellSource and pending order id, and the missing nonce is tracked. A null
 * reply or an error closes the progress dialog and shows a failure dialog.
 */
package app.upsell;

import android.text.TextUtils;

import account.AccountManager;
import app.checkout.CheckoutFactory;
import app.core.ApiClient;
import app.ui3.LoadingDialogs;
import com.alnoro.jallator.workflow.pages.upsell.BaseUpsellPaymentActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

import org.json.JSONObject;

public final class UpsellPaymentCallback extends ApiClient.ApiCallback {
    public final BaseUpsellPaymentActivity activity;

    public UpsellPaymentCallback(final BaseUpsellPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final JSONObject response) {
        // A null success reply is treated as a failure and ends with the generic failed dialog.
        if (response == null) {
            // Errors from dismissing the progress dialog are swallowed so that the failure dialog
            // still shows.
            try {
                LoadingDialogs.dismissProgress(activity);
            } catch (Throwable ignored) {
            }

            if (response != null) {
                if (!TextUtils.isEmpty(response.optString("message"))) {
                    activity.showPaymentErrorDialog(response, false, false);
                } else {
                    activity.showPaymentFailedDialog();
                }
            } else {
                activity.showPaymentFailedDialog();
            }
            return;
        }

        // optString falls back to an empty string when the field is absent; the nonce is used only
        // when 3ds_nonce_available is true.
        String _3dsNonce = response.optString("3ds_nonce", "");

        if (response.optBoolean("3ds_nonce_available", false)) {
            UpsellManager.getInstance().upsellSource = _3dsNonce;

            activity.submitPayment(_3dsNonce);
        } else {
            try {
                LoadingDialogs.dismissProgress(activity);
            } catch (Throwable ignored) {
            }
            activity.checkoutMode = CheckoutFactory.CheckoutType.UPDATE_CART;
            // This branch does not overwrite upsellSource, so the payment uses whatever value an
            // earlier step stored there.
            CheckoutFactory.getCheckoutFactory(activity.checkoutMode).payWithNonce(activity,
                    UpsellManager.getInstance().upsellSource,
                    "",
                    UpsellManager.getInstance().pendingOrderId,
                    AccountManager.getRechargeAgreementId(),
                    activity.checkoutReference,
                    null,
                    AccountManager.isPolicyAccepted(),
                    activity.printType,
                    activity.paymentMethod,
                    false,
                    true,
                    null,
                    null);

            ApiClient.getsInstance().trackThreeDsError("3D Secure nonce is not available");
        }
    }

    @Override
    public void onError(final JSONObject error) {
        // Errors close the progress dialog and show the error message or the generic failure dialog.
        try {
            LoadingDialogs.dismissProgress(activity);
        } catch (Throwable ignored) {
        }

        // A null error, or one whose message is missing or empty, gets the generic failed dialog.
        if (error != null && !TextUtils.isEmpty(error.optString("message"))) {
            activity.showPaymentErrorDialog(error, false, false);
        } else {
            activity.showPaymentFailedDialog();
        }
    }
}
