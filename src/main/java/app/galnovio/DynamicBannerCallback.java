/*
 * Handles the banner API reply for DynamicViewPagerFragment. On success, with the fragment still
 * attached and a JSON "value" object present, it hides the static bannerImage. It then adds a
 * MaskLiveBannerView built from that object to the fragment's banner_layout. Success and failure
 * both post FragmentRefreshRunnable mode 0, which calls setupPager.
 */
package app.galnovio;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.DynamicViewPagerFragment;
import com.zalrolix.screens.garlevel.upsell.product.mask.view.MaskLiveBannerView;

import apiclient.ApiObserver;

import org.json.JSONObject;

public final class DynamicBannerCallback extends ApiObserver {
    public final DynamicViewPagerFragment fragment;

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onFailure(String str) {
        // new Handler() binds to the calling thread's Looper, so setupPager runs on that thread
        // after this callback returns. On a thread without a Looper, this constructor throws.
        new Handler().post(new FragmentRefreshRunnable(fragment, 0));
    }

    @Override
    public final void onSuccess(Object obj) {
        MaskLiveBannerView maskLiveBannerView;
        JSONObject json = (JSONObject) obj;
        if (fragment.getContext() != null) {
            RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            maskLiveBannerView = new MaskLiveBannerView(fragment.getContext());
            if (json != null) {
                JSONObject valueJson = json.optJSONObject("value");
                if (valueJson != null) {
                    // 8 is the value of View.GONE, so the placeholder image stops taking layout
                    // space.
                    fragment.bannerImage.setVisibility(8);
                    maskLiveBannerView.setBanner(valueJson);
                    maskLiveBannerView.setLayoutParams(rLP);
                    ((ViewGroup) fragment.rootView.findViewById(R.id.banner_layout)).addView(maskLiveBannerView);
                }
            }
        }
        new Handler().post(new FragmentRefreshRunnable(fragment, 0));
    }

    public DynamicBannerCallback(DynamicViewPagerFragment dynamicViewPagerFragment) {
        fragment = dynamicViewPagerFragment;
    }
}
