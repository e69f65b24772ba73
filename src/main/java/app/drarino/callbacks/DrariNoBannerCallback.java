/*
 * Handles the banner API reply for DrariNoFragment. On success it builds a LiveBannerView from the
 * response's "value" object and adds it to the fragment's banner_layout. On failure that step is
 * skipped. In both cases it posts DrariNoRunnable mode 0 to the fragment's handler, which leads to
 * the layout being rebuilt.
 */
package app.drarino.callbacks;

import android.widget.RelativeLayout;

import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.product.drarino.page.DrariNoFragment;
import com.zalrolix.views.LiveBannerView;

import app.ui.FragmentTransactions;
import apiclient.ApiObserver;

import org.json.JSONObject;

public final class DrariNoBannerCallback extends ApiObserver {
    public final DrariNoFragment fragment;

    @Override
    public final void onFinish() {
    }

    @Override
    public final void onFailure(String str) {
        fragment.handler.post(new DrariNoRunnable(fragment, 0));
    }

    @Override
    public final void onSuccess(Object obj) {
        LiveBannerView liveBannerView;
        JSONObject json = (JSONObject) obj;
        // A detached fragment gets no banner, but the layout rebuild at the end still runs.
        if (fragment.getContext() != null) {
            RelativeLayout.LayoutParams rLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            liveBannerView = new LiveBannerView(fragment.getContext());
            if (json != null) {
                JSONObject valueJson = json.optJSONObject("value");
                if (valueJson != null) {
                    // The banner is added only when the response has a "value" object; a null
                    // reply or one without "value" adds nothing.
                    FragmentTransactions.showBanner(fragment.bannerImage, 8, liveBannerView, valueJson, rLP);
                    ((RelativeLayout) fragment.navigationView.findViewById(R.id.banner_layout)).addView(liveBannerView);
                }
            }
        }
        fragment.handler.post(new DrariNoRunnable(fragment, 0));
    }

    public DrariNoBannerCallback(DrariNoFragment drariNoFragment) {
        fragment = drariNoFragment;
    }
}
