/*
 * API callback that loads a live banner into the choose-address fragment and then sets up its
 * pager. On success with a JSON object holding a value object, the static banner image is hidden
 * and a full-width LiveBannerView is added to the banner container. setupPager runs on both
 * success and failure, so the pager is built whether or not the banner call worked.
 */
package app.sylenia.listeners;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import apiclient.ApiObserver;
import com.zalrolix.screens.garlevel.upsell.sylenia.MDChooseAddressDesignFragment;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class ChooseAddressBannerCallback extends ApiObserver {

    public final MDChooseAddressDesignFragment fragment;

    public ChooseAddressBannerCallback(MDChooseAddressDesignFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object obj) {
        JSONObject data = (JSONObject) obj;
        // With no context the banner is skipped, but the pager is still set up below.
        if (fragment.getContext() != null) {
            fragment.bannerContainer.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fragment.liveBanner = new LiveBannerView(fragment.getContext());
            if (data != null) {
                JSONObject value = data.optJSONObject("value");
                if (value != null) {
                    fragment.bannerImage.setVisibility(View.GONE);
                    fragment.liveBanner.setBanner(value);
                    fragment.liveBanner.setLayoutParams(params);
                    fragment.bannerContainer.addView(fragment.liveBanner);
                }
            }
        }
        fragment.setupPager();
    }

    @Override
    public void onFailure(String msg) {
        fragment.setupPager();
    }

    @Override
    public void onFinish() {}
}
