/*
 * Minimal GarleVel listener: going back or declining exits GarleVel, checkout hands off to the
 * controller's shipping-address step, and the FP-upsell event is ignored.
 */
package app.upsell2;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;

import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;

import com.alnoro.jallator.Cart;

import app.holiday.HolidaySource;

public final class DefaultUpsellCallback implements GarleVelRouter.GarleVelStatusListener {

    @Override
    public final void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource source, boolean flag, UpsellEntryPoint entryPoint) {

    }

    @Override
    public final void onGarleVelBack(GarleVelRouter.UpsellSource source, GarleVelRouter.UpsellChoice choice) {
        GarleVelHelper.getInstance().exitGarleVel(true);
    }

    @Override
    public final void onNoThanks(FragmentActivity activity) {
        GarleVelHelper.getInstance().exitGarleVel(true);
    }

    @Override
    public final void onCheckOut(FragmentActivity activity, boolean fromCart) {
        // The second argument is true for a regular cart and false when the cart is a
        // send-to-friend order.
        GarleVelUpsellController.getInstance().proceedToShippingAddress(activity, !Cart.getInstance().isSendToFriend());
    }
}
