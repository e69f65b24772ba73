/*
 * GarleVel listener for the main upsell flow, bound to one activity and one flow listener at
 * construction. Going back restarts the GarleVel flow while deals remain, returns home for a PCA
 * get-app choice, and otherwise shows order confirmation. Declining also shows order confirmation.
 * Checkout records the current upsell group, then either uploads an instant book or verifies the
 * cart's shipping address.
 */
package app.upsell2;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import app.common.OrderDialogs;
import app.core.CartUploader;
import app.garlevel.GarleVelHelper;
import app.garlevel.GarleVelRouter;
import app.upsell.SerializableMarker;
import app.upsell4.ProductType;
import app.upsell4.UpsellEntryPoint;

import com.alnoro.jallator.Cart;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;

import account.AccountManager;
import account.EnumLabelUtils;
import app.context.AppController;

import app.holiday.HolidaySource;

public final class UpsellFlowCallback implements GarleVelRouter.GarleVelStatusListener {
    public final Activity activity;
    public final GarleVelUpsellController owner;
    public final SerializableMarker flowListener;

    public UpsellFlowCallback(final GarleVelUpsellController garleVelUpsellController, Activity activity, SerializableMarker flowListener) {
        this.owner = garleVelUpsellController;
        this.activity = activity;
        this.flowListener = flowListener;
    }

    @Override
    public final void onGoFPUpsell(Activity activity, ProductType productType, HolidaySource source, boolean navigateToCart, UpsellEntryPoint entryPoint) {
        GarleVelUpsellController.gotoFPUpsell(activity, productType, source, navigateToCart, entryPoint);
    }

    @Override
    public final void onGarleVelBack(GarleVelRouter.UpsellSource source, GarleVelRouter.UpsellChoice choice) {
        // Branch order matters: available deals win even over a PCA get-app choice, e.g. PCA with
        // GET_APP and deals left restarts the flow instead of going home.
        GarleVelHelper instance = GarleVelHelper.getInstance();
        if (instance.hasDeals()) {
            owner.startGarleVelFlow(activity, flowListener);
        } else if (source == GarleVelRouter.UpsellSource.PCA && choice == GarleVelRouter.UpsellChoice.GET_APP) {
            // The same PCA get-app test in onCheckNoUpsell resets upsell state but neither leaves
            // GarleVel nor goes home.
            owner.resetUpsellState();
            instance.exitGarleVel(true);
            OrderDialogs.getInstance().resetAndGoHome(activity);
        } else {
            // For instant books the stored picker callback is cleared before confirmation; other
            // product types keep it.
            if (EnumLabelUtils.getProductType() == ProductType.INSTANT_BOOK) {
                AppController.getInstance().pickerCallback = null;
            }
            // Here source can be anything except the PCA get-app pair, whereas onNoThanks passes
            // null.
            owner.showOrderConfirm(activity, source);
        }
    }

    @Override
    public final void onCheckOut(FragmentActivity activity, boolean fromCart) {
        final UpsellManager upsellManager = UpsellManager.getInstance();
        final ProductType productType = EnumLabelUtils.getProductType();
        final GarleVelHelper instance = GarleVelHelper.getInstance();
        // Runs before the branch, so the upsell manager is updated on both checkout paths.
        upsellManager.setCurrentUpsell(instance.getCurrentGroup(), productType);
        // This test uses GarleVelHelper's product type, not the one passed to setCurrentUpsell. The
        // instant book upload uses the activity stored at construction, not the argument.
        if (instance.getCurrentProductType() == ProductType.INSTANT_BOOK) {
            CartUploader.showUploadProgress(this.activity, true);
        } else {
            AccountManager.getAddressBook().verifyAddress(activity, Cart.getInstance().shippingAddress);
        }
    }

    @Override
    public void onCheckNoUpsell(GarleVelRouter.UpsellSource source, GarleVelRouter.UpsellChoice choice) {
        if (source == GarleVelRouter.UpsellSource.PCA && choice == GarleVelRouter.UpsellChoice.GET_APP) {
            owner.resetUpsellState();
        }
    }

    @Override
    public void onBackHome() {
        GarleVelHelper.getInstance().exitGarleVel(true);
        OrderDialogs.getInstance().resetAndGoHome(activity);
    }

    @Override
    public final void onNoThanks(FragmentActivity activity) {
        owner.showOrderConfirm(activity, null);
    }
}
