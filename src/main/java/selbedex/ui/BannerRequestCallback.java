/*
 * Handles the banner API reply for the template chooser. On success, a "value" object hides the
 * static bannerView and fills a new LiveBannerView that goes into bannerContainer. Success or
 * failure, the reply always ends by calling setupGallery, so the gallery is built whether or not a
 * banner appears.
 */
package selbedex.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import apiclient.ApiObserver;

import com.zalrolix.screens.garlevel.upsell.ink_stamp.MDSelfInkChooseTemplateFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class BannerRequestCallback extends ApiObserver {

    public final MDSelfInkChooseTemplateFragment fragment;

    public BannerRequestCallback(MDSelfInkChooseTemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onFailure(String errorMessage) {
        // Create gallery view.
        fragment.setupGallery();
    }

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onSuccess(Object object) {
        final JSONObject bannerResponse = (JSONObject) object;
        // A detached fragment has no context, so no banner is made here, but setupGallery below
        // still runs.
        if (fragment.getContext() != null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // liveBanner is replaced whenever a context exists, even when the reply holds no
            // banner and the new view is never added.
            fragment.liveBanner = new LiveBannerView(fragment.getContext());
            if (bannerResponse != null) {
                JSONObject bannerInfo = bannerResponse.optJSONObject("value");
                if (bannerInfo != null) {
                    // The static banner is hidden only once a live banner is about to take its
                    // place.
                    fragment.bannerView.setVisibility(View.GONE);
                    fragment.liveBanner.setBanner(bannerInfo);
                    fragment.liveBanner.setLayoutParams(lp);
                    fragment.bannerContainer.addView(fragment.liveBanner);
                }
            }
        }
        // Create gallery view.
        fragment.setupGallery();
    }
}
