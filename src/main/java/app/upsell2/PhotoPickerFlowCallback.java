/*
 * GarleVel listener for the photo picker path, which reports back to the GarleVelUpsellController
 * it was built with through that controller's pendingPayment flag. Going back and checking out set
 * the flag to true; declining sets it to false. Checkout and declining both close the current
 * activity. When the controller decides the GarleVel BC step is not shown, both first show upload
 * progress.
 */
package app.upsell2;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.core.CartUploader;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;
import app.holiday.HolidaySource;

import com.alnoro.jallator.workflow.pages.home.HomeBaseFragment;
import com.zalrolix.fplib.workflow.selectphoto.SelectPhotoPicker;

public final class PhotoPickerFlowCallback implements GarleVelRouter.GarleVelStatusListener {
    public final GarleVelUpsellController owner;

    public PhotoPickerFlowCallback(final GarleVelUpsellController garleVelUpsellController) {
        this.owner = garleVelUpsellController;
    }

    @Override
    public final void onClickGarleVelListItem() {

    }

    @Override
    public final void onGarleVelBack(GarleVelRouter.UpsellSource source, GarleVelRouter.UpsellChoice choice) {
        owner.pendingPayment = true;
        // Reinstalls HomeBaseFragment's static picker listener on SelectPhotoPicker.
        SelectPhotoPicker.setPhotoPickerListener(HomeBaseFragment.pickerListener);
    }

    @Override
    public final void onCheckOut(FragmentActivity activity, boolean fromCart) {
        owner.pendingPayment = true;
        if (owner.shouldShowGarleVelBC(activity)) {
            activity.finish();
        } else {
            // Only checkout disables GarleVelHelper before showing upload progress; the no-thanks
            // path leaves it enabled.
            GarleVelHelper.getInstance().enabled = false;
            CartUploader.showUploadProgress(activity, true, true, false);
            activity.finish();
        }
    }

    @Override
    public final void onNoThanks(FragmentActivity activity) {
        owner.pendingPayment = false;
        if (owner.shouldShowGarleVelBC(activity)) {
            activity.finish();
        } else {
            CartUploader.showUploadProgress(activity, true, true, false);
            activity.finish();
        }
    }

    @Override
    public final void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource source, boolean flag, UpsellEntryPoint entryPoint) {
        // Delegates to the controller's static entry point with the arguments unchanged.
        GarleVelUpsellController.gotoFPUpsell(activity, productType, source, flag, entryPoint);
    }
}
