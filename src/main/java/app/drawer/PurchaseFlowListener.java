package app.drawer;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell2.GarleVelUpsellController;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;

import app.holiday.HolidaySource;

/**
 * Routes GarleVel outcomes. Back and "no thanks" both exit GarleVel with true, checkout goes to the
 * shipping address, and the FP upsell callback does nothing.
 */
public final class PurchaseFlowListener implements GarleVelRouter.GarleVelStatusListener {
  @Override
  public void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource holidaySource, boolean orderSuccess, UpsellEntryPoint entryPoint) {
  }

  @Override
  public void onGarleVelBack(GarleVelRouter.UpsellSource source, GarleVelRouter.UpsellChoice choice) {
    GarleVelHelper.getInstance().exitGarleVel(true);
  }

  @Override
  public void onNoThanks(FragmentActivity activity) {
    GarleVelHelper.getInstance().exitGarleVel(true);
  }

  @Override
  public void onCheckOut(FragmentActivity activity, boolean isPhotoGiftSelected) {
    GarleVelUpsellController.getInstance()
        .proceedToShippingAddress(activity, false);
  }
}
