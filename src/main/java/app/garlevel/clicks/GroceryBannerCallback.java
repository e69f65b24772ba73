/*
 * Handles the reply to a banner request made for a GroceryFragment. If the JSON reply contains a
 * "value" object, a LiveBannerView is set up from it via FragmentTransactions.setupLiveBanner and
 * added to the container with id banner_layout inside the fragment's navigationView. The pager is
 * set up afterwards on both success and failure.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.GroceryFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class GroceryBannerCallback extends ApiObserver {
    public final GroceryFragment fragment;

    public GroceryBannerCallback(GroceryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // The message is discarded; setting up the pager here means a failed banner request never
        // leaves the page without its pager.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // Without an attached context no banner is created, and control falls through to the pager
        // setup.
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


        // Also reached when the reply is null or has no "value" object, in which case only the
        // pager is set up.
        fragment.setupPager();
    }
}
