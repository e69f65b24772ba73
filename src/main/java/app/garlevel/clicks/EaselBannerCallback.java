/*
 * Handles the reply to a banner request made for an EaselFragment. When the JSON reply holds a
 * "value" object, a new LiveBannerView is configured from it and added straight to the fragment's
 * bannerLayout field. The fragment's pager is set up after both success and failure, so it does
 * not depend on the banner.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.screens.garlevel.upsell.product.EaselFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class EaselBannerCallback extends ApiObserver {
    public final EaselFragment fragment;

    public EaselBannerCallback(EaselFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // The error text is not used; building the pager here keeps the page usable when the
        // banner request fails.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // A detached fragment has no context, so no banner view is built in that case, but the
        // pager still is.
        if (fragment.getContext() != null) {

            RelativeLayout.LayoutParams banParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LiveBannerView view = new LiveBannerView(fragment.getContext());

            if (jsonObject != null) {
                JSONObject value = jsonObject.optJSONObject("value");

                if (value != null) {
                    FragmentTransactions.setupLiveBanner(fragment.bannerImage, 8, view, value, banParams);
                    fragment.bannerLayout.addView(view);
                }
            }
        }


        // Reached on every success, even when the reply or its "value" is null.
        fragment.setupPager();
    }
}
