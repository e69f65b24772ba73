/*
 * Handles the reply to an API request made for a full-screen image screen. When the JSON reply
 * carries a "value" object, it hides the activity's static banner image and adds a LiveBannerView
 * built from that object to the activity's frame layout. Failure and finish do nothing.
 */
package app.preview2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import apiclient.ApiObserver;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.page.MDFullScreenImageActivity;
import com.zalrolix.views.LiveBannerView;

import org.json.JSONObject;

public final class BannerLoadCallback extends ApiObserver {
    public final MDFullScreenImageActivity activity;

    public BannerLoadCallback(MDFullScreenImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object result) {
        // The cast assumes the observer is only handed a JSONObject or null; any other type throws
        // ClassCastException here.
        JSONObject jResult = (JSONObject) result;

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        LiveBannerView bannerView = new LiveBannerView(activity);

        // A null reply or a missing "value" object leaves the static banner image visible and adds
        // no view.
        if (jResult != null) {
            JSONObject banner = jResult.optJSONObject("value");
            if (banner != null) {
                activity.bannerImage.setVisibility(View.GONE);
                bannerView.setBanner(banner);
                bannerView.setLayoutParams(layoutParams);
                ((ViewGroup) activity.findViewById(R.id.frame_layout)).addView(bannerView);
            }
        }
    }

    @Override
    public final void onFailure(String errorString) {

    }

    @Override
    public final void onFinish() {
    }
}
