/*
 * Routes upsell-flow events to the upsell controller and helper singletons. Checkout goes to the
 * shipping-address step with the caller's flag passed through, and the photo-product upsell
 * request is forwarded unchanged. Going back leaves the upsell flow, and declining shows the order
 * confirmation with a null second argument.
 */
package app.drawer;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.holiday.HolidaySource;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;

public final class FlowUpsellCallbacks implements GarleVelRouter.GarleVelStatusListener {
    @Override
    public void onCheckOut(FragmentActivity fragmentActivity, boolean z) {
        GarleVelUpsellController.getInstance().proceedToShippingAddress(fragmentActivity, z);
    }

    @Override
    public void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource holidaySource, boolean z, UpsellEntryPoint upsellEntryPoint) {
        GarleVelUpsellController.gotoFPUpsell(activity, productType, holidaySource, z, upsellEntryPoint);
    }

    /**
     * Source and choice are ignored, so every back event exits the same way.
     */
    @Override
    public void onGarleVelBack(GarleVelRouter.UpsellSource upsellSource, GarleVelRouter.UpsellChoice upsellChoice) {
        GarleVelHelper.getInstance().exitGarleVel(true);
    }

    @Override
    public void onNoThanks(FragmentActivity fragmentActivity) {
        GarleVelUpsellController.getInstance().showOrderConfirm(fragmentActivity, null);
    }
}
