/*
 * Handles a tap on the combo PCA's app store button. It logs the analytics tap and posts the
 * VIEWINSTORE choice for the current upsell's product type. After 50 ms it runs a SwitchRunnable
 * with the activity and the chosen URL.
 */
package app.photo;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import app.dispatch2.SwitchRunnable;
import app.log.AnalyticsEvents;
import app.upsell4.UpsellManager;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBasePCUActivity;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDComboPbPtPCAActivity;

/**
 * Opens the ixritra app store page. A non-empty link passed in takes precedence over the string
 * resource.
 */
public final class IxritraAppStoreClickListener implements View.OnClickListener {
    public final MDComboPbPtPCAActivity activity;
    public final String link;

    public IxritraAppStoreClickListener(MDComboPbPtPCAActivity activity, String link) {
        this.activity = activity;
        this.link = link;
    }

    @Override
    public final void onClick(final View v1) {
        AnalyticsEvents.PCAGetOurNewFreeAppButtonTapped();
        // currentUpsell must be set here, since its productType is read directly.
        MDBasePCUActivity.postChoice(UpsellManager.getInstance().currentUpsell.productType, "VIEWINSTORE");

        String pbAppLink = activity.getString(R.string.LINK_IXRITRA_APP_STORE);
        String url = !TextUtils.isEmpty(link) ? link : pbAppLink;

        final MDComboPbPtPCAActivity finalActivity = activity;
        // new Handler() binds to the calling thread's looper; click callbacks arrive on the main
        // thread, so the runnable runs there too.
        Handler handler = new Handler();
        SwitchRunnable since = new SwitchRunnable(
                15,
                finalActivity,
                url
        );

        handler.postDelayed(since, 50L);
    }
}
