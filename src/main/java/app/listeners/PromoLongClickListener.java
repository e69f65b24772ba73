/*
 * Opens the activity's promo code dialog on a long click, but only while the order summary is
 * absent or its total is at least 0.001, and only when one of two remote-config-gated conditions
 * holds. It always returns false, so the click is never reported as consumed.
 */
package app.listeners;

import android.view.View;

import account.RemoteConfig;
import com.alnoro.jallator.workflow.pages.payment.BasePaymentActivity;
import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummary;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import solnovik.McActivityRepository;
import app.garlevel.GarleVelHelper;
import app.upsell4.UpsellWorkflow;

public final class PromoLongClickListener implements View.OnLongClickListener {
    public final BasePaymentActivity activity;

    public PromoLongClickListener(BasePaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        CartSummary cartSummary = activity.orderSummary;
        // A total below 0.001, such as 0.0, skips both checks.
        if (cartSummary == null || cartSummary.grandtotal >= 0.001f) {
            if (!RemoteConfig.getPCUTogglePromoCode()) {
                UpsellManager.getInstance();
                if (UpsellWorkflow.isFromDrawer(UpsellManager.getLastMode())) {
                    activity.showPromoCodeDialog();
                    return false;
                }
            }
            // Reached only when the first path did not return; the dialog opens if the repository
            // reports an active state.
            if (!RemoteConfig.getMcTogglePromoCode()) {
                McActivityRepository instance = McActivityRepository.getInstance();
                GarleVelHelper.getInstance();
                GarleVelHelper.getCurrentWorkflow();
                if (instance.isActive()) {
                    activity.showPromoCodeDialog();
                }
            }
        }
        return false;
    }
}
