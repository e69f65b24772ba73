/*
 * Handles the reply to a banner request made for a ToteFragment. A "value" object in the JSON
 * reply is turned into a configured LiveBannerView, which is added to the banner_layout container
 * found in the fragment's navigationView. The pager is set up afterwards whether the request
 * succeeded or failed.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.ToteFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class ToteBannerCallback extends ApiObserver {
    public final ToteFragment fragment;

    public ToteBannerCallback(ToteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // Only the pager is built on failure; the error text is ignored.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // Skips banner creation when the fragment has no context; the pager is still set up.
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


        // Shared end point of all success paths, so the pager appears even without a banner.
        fragment.setupPager();
    }
}
