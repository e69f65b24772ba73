/*
 * Builds a live banner from the server response and adds it to the full-screen activity's banner
 * layout. Errors are ignored, leaving the page without a banner.
 */
package app.upsell;

import android.widget.RelativeLayout;

import app.ui.FragmentTransactions;
import app.core.ApiClient;

import com.alnoro.jallator.workflow.pages.upsell.FPFullScreenImageActivity;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class LiveBannerResponseHandler extends ApiClient.ApiCallback {
    public final FPFullScreenImageActivity activity;

    public LiveBannerResponseHandler(FPFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError(JSONObject error) {
    }

    @Override
    public final void onSuccess(JSONObject success) {
        // The banner spans the full width, and its height follows its content.
        RelativeLayout.LayoutParams params = 
            new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            );
        LiveBannerView bannerView = new LiveBannerView(activity);
        // The banner view is created before these checks but is only added when the response holds
        // a "value" object. A null response, or one without that object, leaves the layout
        // unchanged.
        if (success != null) {
            JSONObject value = success.optJSONObject("value");
            if (value != null) {
                FragmentTransactions.setupLiveBanner(activity.bannerImage, 8, bannerView, value, params);
                activity.bannerLayout.addView(bannerView);
            }
        }
    }
};
