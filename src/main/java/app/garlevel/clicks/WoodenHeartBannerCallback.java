/*
 * Handles the reply to a banner request made for a WoodenHeartFragment. A "value" object in the
 * JSON reply is used to configure a new LiveBannerView, which is added directly to the fragment's
 * bannerLayout. The pager is set up after both success and failure.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.screens.garlevel.upsell.product.WoodenHeartFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class WoodenHeartBannerCallback extends ApiObserver {
    public final WoodenHeartFragment fragment;

    public WoodenHeartBannerCallback(WoodenHeartFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // Failure details are ignored; building the pager keeps the page usable without the
        // banner.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // No banner view is created when there is no context, and the method still goes on to set
        // up the pager.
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


        // Runs on every success path, with or without a banner added.
        fragment.setupPager();
    }
}
