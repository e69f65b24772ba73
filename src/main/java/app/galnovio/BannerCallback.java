/*
 * Handles the banner response for a DynamicFragment. On success it builds a full-width,
 * wrap-height LiveBannerView from the response's "value" object and puts it in bannerLayout.
 * Success and failure both set bannerLoaded and call refreshLayout, so the page lays out again
 * whether or not a banner arrived.
 */
package app.galnovio;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;
import app.ui.FragmentTransactions;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class BannerCallback
        extends ApiObserver<JSONObject>
{
    public final DynamicFragment fragment;

    public BannerCallback(DynamicFragment dynamicFragment) {
        fragment = dynamicFragment;
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        JSONObject banner = jSONObject;
        DynamicFragment dynamicFragment = fragment;
        // A detached fragment has no context to build views with, so the banner step is skipped,
        // but the loaded flag below is still set.
        if (dynamicFragment.getContext() != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LiveBannerView liveBannerView = new LiveBannerView(dynamicFragment.getContext());
            if (banner != null && (banner = banner.optJSONObject("value")) != null) {
                FragmentTransactions.bindLiveBanner(dynamicFragment.bannerImage, 8, liveBannerView, banner, layoutParams);
                // Clearing first means a repeated response replaces the banner rather than
                // stacking a second one.
                dynamicFragment.bannerLayout.removeAllViews();
                dynamicFragment.bannerLayout.addView(liveBannerView);
            }
        }
        dynamicFragment.bannerLoaded = true;
        dynamicFragment.refreshLayout();
    }

    @Override
    public final void onFailure(String string) {
        DynamicFragment dynamicFragment = fragment;
        dynamicFragment.bannerLoaded = true;
        dynamicFragment.refreshLayout();
    }

    @Override
    public final void onFinish() {
    }
}
