/*
 * One dialog click listener shared by several dialogs, where caseId picks the action and owner and
 * argument are cast to the types that action expects. Cases 0 to 3 cover address selection, two
 * sign-in launches and the photo-select "No" button, and any other caseId sets a caption on a
 * DynamicFragment. A caseId paired with objects of other types fails with ClassCastException on
 * click.
 */
package account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.HomeFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.homeAnimator.HomeAnimatorFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fplib.workflow.selectphoto.v2.BaseSelectPhotoView;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.basetemplate.BaseTemplateSlot;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;

import address.AddressCallbackRegistry;
import address.AddressManager;
import app.template.TextSlot;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * Values 0 to 3 select a fixed case, and any other value falls to the default case.
     */
    public final int caseId;
    public final Object owner;
    public final Object argument;

    public DialogClickHandler(int caseId, Object owner, Object argument) {
        this.caseId = caseId;
        this.owner = owner;
        this.argument = argument;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.caseId) {
            case 0:
                ShippingAddressFlow shippingAddressFlow = (ShippingAddressFlow) this.owner;
                Activity activity = (Activity) this.argument;
                shippingAddressFlow.getClass();
                AddressManager.getInstance().getClass();
                // The last edited address is cleared first, then the selection screen opens, and
                // the dialog is dismissed only after both.
                AddressCallbackRegistry.setLastEditAddress(null);
                shippingAddressFlow.showAddressSelectionScreen(activity);
                dialogInterface.dismiss();
                return;
            case 1:
                HomeFragment.InviteEarnClickListener inviteEarnClickListener = (HomeFragment.InviteEarnClickListener) this.owner;
                StartActivity startActivity = (StartActivity) this.argument;
                // If the fragment has lost its activity or is detached, the click does nothing:
                // the dialog is not dismissed here and no sign-in starts.
                if (inviteEarnClickListener.fragment.getActivity() == null || inviteEarnClickListener.fragment.isDetached()) {
                    return;
                }
                Intent intent = new Intent(startActivity, SigninActivity.class);
                // The extra and the static flag are set before startActivity, and the slide
                // animation is applied to the StartActivity after it.
                intent.putExtra("SelectPage", 0);
                SigninActivity.sSignInFlagUnused = true;
                inviteEarnClickListener.fragment.startActivity(intent);
                startActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            case 2:
                HomeAnimatorFragment homeAnimatorFragment = (HomeAnimatorFragment) this.owner;
                StartActivity startScreen = (StartActivity) this.argument;
                // This is the same sign-in launch as case 1, but without checking whether the
                // fragment is still attached.
                Intent signInIntent = new Intent(startScreen, SigninActivity.class);
                signInIntent.putExtra("SelectPage", 0);
                SigninActivity.sSignInFlagUnused = true;
                homeAnimatorFragment.startActivity(signInIntent);
                startScreen.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                return;
            case 3:
                SelectPhotoPicker.PhotoWillSelectReturnType photoWillSelectReturnType = (SelectPhotoPicker.PhotoWillSelectReturnType) this.owner;
                // "No" closes the dialog and moves to the next step unless noClickToNext is set.
                dialogInterface.dismiss();
                if (!photoWillSelectReturnType.noClickToNext) {
                    ((BaseSelectPhotoView) this.argument).onNextPressed();
                }
                return;
            default:
                DynamicFragment dynamicFragment = (DynamicFragment) this.owner;
                // argument must be a TextSlot, and the cast fails for any other slot type.
                BaseTemplateSlot textSlot = (TextSlot) this.argument;
                // The slot's default text becomes its caption before the dialog closes.
                dynamicFragment.updateCaptionText(textSlot.name, textSlot.defaultText);
                dialogInterface.dismiss();
                return;
        }
    }
}
