/*
 * Handles the reply to a banner request made for a CanvasFragment. If the reply is a JSON object
 * with a "value" object, it builds a LiveBannerView, configures it through
 * FragmentTransactions.setupLiveBanner and adds it to the fragment's banner_layout container. On
 * success and on failure alike, the fragment's pager is set up afterwards.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.CanvasFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class CanvasBannerCallback extends ApiObserver {
    public final CanvasFragment fragment;

    public CanvasBannerCallback(CanvasFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // The failure message is ignored, and the pager is still built, so the screen works
        // without a banner.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // If the fragment is detached, getContext is null and no view is created, but the pager
        // setup below still runs.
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


        // Runs on every success path, including a null reply or one without a "value" object, so
        // the pager appears whether or not a banner was added.
        fragment.setupPager();
    }
}
