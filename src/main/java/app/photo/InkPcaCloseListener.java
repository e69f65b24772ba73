/*
 * Handles closing the ink card PCA from the dialog. It logs the close event, clears
 * UpsellManager's promoFlag, dismisses poDialog and finishes the activity, ignoring the boolean
 * result.
 */
package app.photo;

import app.toggle.EventTracker;
import app.upsell4.UpsellManager;

import com.zalrolix.screens.garlevel.upsell.product.pca.MDInkPCAActivity;
import com.zalrolix.views.PhotoMaskDialog;

public final class InkPcaCloseListener implements PhotoMaskDialog.OnResultListener {
    public final MDInkPCAActivity activity;

    public InkPcaCloseListener(MDInkPCAActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult2(boolean params) {
        EventTracker.trackEvent("close_inkcards_pca_md_po", null);
        UpsellManager.getInstance().promoFlag = false;
        activity.poDialog.dismiss();
        activity.finish();
    }
}
