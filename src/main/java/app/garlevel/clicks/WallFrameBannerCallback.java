/*
 * Handles the reply to a banner request made for a WallFrameFragment. If the JSON reply has a
 * "value" object, a LiveBannerView is configured from it and placed in the banner_layout container
 * of the fragment's navigationView. The fragment's pager is set up afterwards in every case.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.WallFrameFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class WallFrameBannerCallback extends ApiObserver {
    public final WallFrameFragment fragment;

    public WallFrameBannerCallback(WallFrameFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // The message is dropped; the pager is still set up so the wall frame page works without a
        // banner.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // When the fragment is detached its context is null, so no banner is made, but the pager
        // is still built below.
        if (fragment.getContext() != null) {

            RelativeLayout.LayoutParams banParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LiveBannerView view = new LiveBannerView(fragment.getContext());

            if (jsonObject != null) {
                JSONObject value = jsonObject.optJSONObject("value");

                if (value != null) {
                    FragmentTransactions.setupLiveBanner(fragment.bannerImage, 8, view, value, banParams);
                    RelativeLayout layout = fragment.navigationView.findViewById(R.id.banner_layout);
                    layout.addView(view);
                }
            }
        }


        // Reached after every success, including replies that are null or have no "value".
        fragment.setupPager();
    }
}
