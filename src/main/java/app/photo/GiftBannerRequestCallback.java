/*
 * Builds a live banner for the gift PCA from an API response. On success it reads the "value"
 * object from the JSON, binds it to a new LiveBannerView with full-width, wrap-content layout
 * params through FragmentTransactions.bindLiveBanner, and adds the banner to banner_layout.
 * Failure and finish do nothing, so an error shows no banner.
 */
package app.photo;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.pca.MDGiftPCAActivity;
import com.zalrolix.views.LiveBannerView;

import app.ui.FragmentTransactions;

import apiclient.ApiObserver;

import org.json.JSONObject;

public final class GiftBannerRequestCallback extends ApiObserver {
    public final MDGiftPCAActivity activity;

    public GiftBannerRequestCallback(MDGiftPCAActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data_) {
        JSONObject data = (JSONObject) data_;
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        LiveBannerView banner = new LiveBannerView(activity);
        // With null data or no "value" object, the banner view is created but never added, so
        // nothing is shown.
        if (data != null) {
            JSONObject object = data.optJSONObject("value");
            if (object != null) {
                FragmentTransactions.bindLiveBanner(this.activity.navigationImage, 8, banner, object, param);
                ViewGroup bannerLayout = activity.findViewById(R.id.banner_layout);
                bannerLayout.addView(banner);
            }
        }
    }

    @Override
    public final void onFailure(String data) {
    }

    @Override
    public final void onFinish() {

    }
}
