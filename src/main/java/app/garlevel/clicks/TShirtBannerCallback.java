/*
 * Handles the reply to a banner request made for a TShirtFragment. When the JSON reply contains a
 * "value" object, it configures a new LiveBannerView and adds it to the banner_layout container in
 * the fragment's navigationView. The pager is set up after both success and failure.
 */
package app.garlevel.clicks;

import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import app.ui.FragmentTransactions;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.base.MDBaseUpsellFragment;
import com.zalrolix.screens.garlevel.upsell.product.TShirtFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class TShirtBannerCallback extends ApiObserver {
    public final TShirtFragment fragment;

    public TShirtBannerCallback(TShirtFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        // The message is unused; building the pager keeps the T-shirt page working when the banner
        // cannot be loaded.
        fragment.setupPager();
    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onSuccess(Object response) {
        JSONObject jsonObject = (JSONObject) response;

        // No banner view is made for a detached fragment, but the pager is still set up.
        if (fragment.getContext() != null) {

            RelativeLayout.LayoutParams banParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            LiveBannerView view = new LiveBannerView(fragment.getContext());

            if (jsonObject != null) {
                JSONObject value = jsonObject.optJSONObject("value");

                if (value != null) {
                    // The image passed in is previewImage, read through the MDBaseUpsellFragment
                    // type, whereas the other banner callbacks pass their fragment's bannerImage.
                    FragmentTransactions.setupLiveBanner(((MDBaseUpsellFragment) fragment).previewImage, 8, view, value, banParams);
                    RelativeLayout layout = fragment.navigationView.findViewById(R.id.banner_layout);
                    layout.addView(view);
                }
            }
        }


        // Runs even when the reply is null or lacks "value".
        fragment.setupPager();
    }
}
