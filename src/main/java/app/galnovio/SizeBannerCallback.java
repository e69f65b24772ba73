/*
 * Handles the banner response for a DynamicSizeFragment. On success, when there is a context and a
 * non-null "value" object, it binds a full-width, wrap-height LiveBannerView to that object and
 * appends it to bannerLayout. Success and failure both end with scheduleLayoutRefresh, so the page
 * lays out either way.
 */
package app.galnovio;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;
import app.ui.FragmentTransactions;

import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicSizeFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class SizeBannerCallback
        extends ApiObserver<JSONObject>
{
    public final DynamicSizeFragment fragment;

    public SizeBannerCallback(DynamicSizeFragment dynamicSizeFragment) {
        fragment = dynamicSizeFragment;
    }

    @Override
    public final void onSuccess(JSONObject jSONObject) {
        JSONObject banner = jSONObject;
        DynamicSizeFragment dynamicSizeFragment = fragment;
        if (dynamicSizeFragment.getContext() != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LiveBannerView liveBannerView = new LiveBannerView(dynamicSizeFragment.getContext());
            if (banner != null && (banner = banner.optJSONObject("value")) != null) {
                FragmentTransactions.bindLiveBanner(dynamicSizeFragment.bannerImage, 8, liveBannerView, banner, layoutParams);
                // Existing children are not removed first, so each successful response adds one
                // more banner view to the layout.
                dynamicSizeFragment.bannerLayout.addView(liveBannerView);
            }
        }
        dynamicSizeFragment.scheduleLayoutRefresh();
    }

    @Override
    public final void onFailure(String string) {
        DynamicSizeFragment dynamicSizeFragment = fragment;
        dynamicSizeFragment.scheduleLayoutRefresh();
    }

    @Override
    public final void onFinish() {
    }
}
