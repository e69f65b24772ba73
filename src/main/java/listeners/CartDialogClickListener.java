/*
 * Handles a button press on a shopping cart dialog, with the action chosen by dialogType. Type 45
 * opens address selection, and 47 may switch to the series up-sell and close the cart activity.
 * Type 11 re-uploads the cart with the two stored flags, 48 clears the promo code and resets its
 * label, and any other type only dismisses. The pressed button index is never read, and the two
 * boolean flags matter only for type 11.
 */
package listeners;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.TextView;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.shoppingcart.ShoppingCartFragment;
import com.zalrolix.fpuk.R;

import account.AccountManager;
import app.core.CartUploader;
import app.designer.AppSettings;
import app.garlevel.GarleVelHelper;
import app.upsell2.GarleVelUpsellController;

public final class CartDialogClickListener implements DialogInterface.OnClickListener{
    public final ShoppingCartFragment fragment;
    public final int dialogType;
    public final boolean firstReUploadFlag;
    public final boolean secondReUploadFlag;

    public CartDialogClickListener(ShoppingCartFragment shoppingCartFragment, int type, boolean firstReUpload, boolean secondReUpload) {
        this.fragment = shoppingCartFragment;
        this.dialogType = type;
        this.firstReUploadFlag = firstReUpload;
        this.secondReUploadFlag = secondReUpload;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ShoppingCartFragment shoppingCartFragment = this.fragment;
        int type = this.dialogType;
        boolean firstReUpload = this.firstReUploadFlag;
        boolean secondReUpload = this.secondReUploadFlag;
        if (type == 45) {
            try {
                // The dialog is dismissed before address selection opens, so it is gone even if
                // showAddressSelection throws; the exception is only printed.
                dialogInterface.dismiss();
                AccountManager.getAddressBook().showAddressSelection(shoppingCartFragment.getActivity(), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (47 == type) {
            try {
                // Nothing happens unless the series up-sell is active. The flag is set before the
                // up-sell opens and the cart activity is finished afterwards, and this branch
                // never dismisses the dialog itself.
                if (GarleVelHelper.getInstance().isSeriesUpsellActive()) {
                    AppSettings.getInstance().setGarleVelFlag(true);
                    GarleVelUpsellController.getInstance().openGarleVelWithState(shoppingCartFragment.getActivity());
                    shoppingCartFragment.getActivity().finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 11) {
            CartUploader.reUploadAppCart(shoppingCartFragment.requireActivity(), firstReUpload, secondReUpload);
            dialogInterface.dismiss();
        } else if (type == 48) {
            Cart.getInstance().setPromoCode("");
            TextView textView = shoppingCartFragment.promoCodeView;
            if (textView != null) {
                // The invite-code label is used only when both the referral invite code and the
                // last order number are empty; otherwise the plain promo-code label is shown. For
                // example, a user with a past order gets the plain label. A null promoCodeView
                // skips the label but still dismisses.
                textView.setText(((TextUtils.isEmpty(AccountManager.getRefInviteCode()) && TextUtils.isEmpty(AccountManager.getLastOrderNo())) ? R.string.str_shoppingcart_promo_invite_code : R.string.str_shoppingcart_promo_code));
            }
            dialogInterface.dismiss();
        } else {
            dialogInterface.dismiss();
        }
    }
}
