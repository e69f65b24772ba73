/*
 * Runs the action behind the OK button of an upsell payment alert, chosen by the dialog code the
 * listener was built with. Code 45 opens address selection and closes the activity, and 48 clears
 * the promo code and restores the promo controls. Code 47 reopens the series upsell when one is
 * active, and 11 uploads the cart again and closes the activity. Any other code only dismisses the
 * dialog.
 */
package app.upsell;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import account.AccountManager;
import app.core.CartUploader;
import app.designer.AppSettings;
import app.garlevel.GarleVelHelper;
import app.upsell2.GarleVelUpsellController;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.upsell.BaseUpsellPaymentActivity;
import com.zalrolix.fpuk.R;

public final class UpsellPaymentDialogListener implements DialogInterface.OnClickListener {
    public final BaseUpsellPaymentActivity activity;
    public final int                       dialogCode;
    /**
     * optionA and optionB are used only for code 11, where they go to
     * CartUploader.reUploadAppCart; the checkout listener fills them with its presented-code
     * flags.
     */
    public final boolean                   optionA;
    public final boolean                   optionB;

    public UpsellPaymentDialogListener(final BaseUpsellPaymentActivity activity, final int dialogCode, final boolean optionA, final boolean optionB) {
        this.activity = activity;
        this.dialogCode = dialogCode;
        this.optionA = optionA;
        this.optionB = optionB;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialogCode == 45) {
            AccountManager.getAddressBook().showAddressSelection(activity, false);
            activity.finish();
        } else if (dialogCode == 48) {
            Cart.getInstance().setPromoCode("");
            if (activity.subtitleView != null) {
                // str_shoppingcart_promo_invite_code is shown only when the account has neither a
                // referral invite code nor a last order number; otherwise
                // str_shoppingcart_promo_code is shown.
                activity.subtitleView.setText(TextUtils.isEmpty(AccountManager.getRefInviteCode())
                        && TextUtils.isEmpty(AccountManager.getLastOrderNo())
                        ? R.string.str_shoppingcart_promo_invite_code : R.string.str_shoppingcart_promo_code);
            }
            if (activity.toolbarContainer != null) {
                activity.toolbarContainer.setVisibility(View.VISIBLE);
            }
            dialog.dismiss();
        } else if (dialogCode == 47) {
            try {
                dialog.dismiss();
                // With no active series upsell the dialog closes and the activity stays open;
                // exceptions here are only printed.
                if (GarleVelHelper.getInstance().isSeriesUpsellActive()) {
                    AppSettings.getInstance().setReloadProducts(true);
                    GarleVelUpsellController.getInstance().openGarleVelWithState(activity);
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (dialogCode == 11) {
            CartUploader.reUploadAppCart(activity, optionA, optionB);
            activity.finish();
            dialog.dismiss();
        } else {
            dialog.dismiss();
        }
    }
}
