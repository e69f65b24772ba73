/*
 * One dialog button listener serves several screens: the action number picks the branch and fixes
 * what target and argument must be, each cast without checks. Action 0 opens sign-in from the home
 * fragment, 1 changes a calendar product option, 2 forwards the click to the photo browser, 4
 * applies a message to the edit fragment, and 3 or any other number handles a mask slot.
 */
package app.drawer;

import android.content.DialogInterface;
import android.content.Intent;

import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.zalrolix.calendar.mode.IxriTra;
import com.zalrolix.fplib.workflow.selectphoto.FullScreenPhotoBrowserActivity;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.custommessage.EditMessageFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.page.MaskFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.McMaskView;

import app.calendar.CalendarSku;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the branch in onClick; it must match the types passed as target and argument, or the
     * casts throw ClassCastException.
     */
    public final int action;
    public final Object target;
    public final Object argument;

    public DialogClickListener(int i, Object obj, Object obj2) {
        this.action = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                HomeBaseFragment homeBaseFragment = (HomeBaseFragment) this.target;
                StartActivity startActivity = (StartActivity) this.argument;
                PickerFlowListener pickerFlowListener = HomeBaseFragment.pickerListener;
                Intent intent = new Intent(startActivity, (Class<?>) SigninActivity.class);
                // The sign-in screen opens on page 0 and is started from the fragment, while the
                // slide animation is set on the activity passed as argument.
                intent.putExtra("SelectPage", 0);
                SigninActivity.sSignInFlagUnused = true;
                homeBaseFragment.startActivity(intent);
                startActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                break;
            case 1:
                ((IxriTra) this.target).changeProductOption((CalendarSku) this.argument);
                break;
            case 2:
                FullScreenPhotoBrowserActivity.onPhotoWillSelectDialogClick((FullScreenPhotoBrowserActivity) this.target,
                        (SelectPhotoPicker.PhotoWillSelectReturnType) this.argument, dialogInterface, i);
                break;
            case 4:
                EditMessageFragment editMessageFragment = (EditMessageFragment) this.target;
                String message = (String) this.argument;
                editMessageFragment.applyMessage(message);
                break;
            default:
                McMaskView mcMaskView = (McMaskView) this.target;
                String slot = (String) this.argument;
                try {
                    // Only this branch dismisses the dialog itself, with any failure printed
                    // rather than stopping the mask callback.
                    dialogInterface.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                McMaskView.Callback2 callback = mcMaskView.callback;
                if (callback != null) {
                    ((MaskFragment.MaskFragmentCallback) callback).onMaskClick(slot);
                    break;
                }
                break;
        }
    }
}
