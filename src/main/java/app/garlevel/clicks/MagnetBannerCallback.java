/*
 * Handles the reply to a banner request made for a MagnetFragment. With a "value" object in the
 * JSON reply, it builds and configures a LiveBannerView and adds it directly to the fragment's
 * bannerLayout. The pager is set up afterwards whether the request succeeded or failed.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.screens.garlevel.upsell.product.MagnetFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class MagnetBannerCallback extends ApiObserver {
    public final MagnetFragment fragment;

    public MagnetBannerCallback(MagnetFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // Failure details are dropped; the pager is still created so the page does not depend on
        // the banner.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // A fragment without a context gets no banner view, but its pager is still set up below.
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


        // Reached on every success path, including replies with no usable "value".
        fragment.setupPager();
    }
}
