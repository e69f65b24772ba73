/*
 * Upsell-flow listener that skips the photo-product upsell. Checkout always proceeds to shipping
 * with the flag set to false, the upsell request does nothing, and both going back and declining
 * leave the upsell flow.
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

public final class SilentUpsellCallbacks implements GarleVelRouter.GarleVelStatusListener {
    @Override
    public void onCheckOut(FragmentActivity fragmentActivity, boolean z) {
        // The caller's z is ignored here, unlike the flow variant, which passes it through.
        GarleVelUpsellController.getInstance().proceedToShippingAddress(fragmentActivity, false);
    }

    @Override
    public void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource holidaySource, boolean z, UpsellEntryPoint upsellEntryPoint) {
    }

    @Override
    public void onGarleVelBack(GarleVelRouter.UpsellSource upsellSource, GarleVelRouter.UpsellChoice upsellChoice) {
        GarleVelHelper.getInstance().exitGarleVel(true);
    }

    @Override
    public void onNoThanks(FragmentActivity fragmentActivity) {
        GarleVelHelper.getInstance().exitGarleVel(true);
    }
}
