package app.photo;

import app.toggle.EventTracker;
import app.upsell4.UpsellManager;

import com.zalrolix.screens.garlevel.upsell.product.pca.MDPBEmailAndPOActivity;
import com.zalrolix.views.PhotoMaskDialog;

/**
 * Closes the ixritra PCA. It tracks the close, clears promoFlag, dismisses the dialog and then
 * finishes the activity. The result flag is ignored.
 */
public final class IxritraPcaCloseListener implements PhotoMaskDialog.OnResultListener {
    public final MDPBEmailAndPOActivity activity;

    public IxritraPcaCloseListener(MDPBEmailAndPOActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult2(boolean params) {
        EventTracker.trackEvent("close_ixritra_pca_md_po", null);
        UpsellManager.getInstance().promoFlag = false;
        activity.poDialog.dismiss();
        activity.finish();
    }
}
