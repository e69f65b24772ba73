/*
 * Overlay dialog used by PromoOverlayManager.showDeepLinkPromo: it loads the deeplink manager's
 * overlay URL with user agent, install id and session key appended, and reports each tapped link
 * as a push_po click with both URLs.
 */
package app.core;

import android.app.Activity;

import com.alnoro.jallator.DeepLinkManager;
import app.common.PromoOverlayDialog;
import solnovik.McMenuTracker;

import java.util.HashMap;

public final class PushPromoDialog extends PromoOverlayDialog {
    public PushPromoDialog(Activity activity) {
        super(activity);
    }

    @Override
    public String getUrl() {
        return PromoOverlayManager.buildUrlWithParams(DeepLinkManager.sharedController().overlayUrl);
    }

    @Override
    public void onUrlTapped(String redirectUrl) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("screen_id", "push_po");
        params.put("event", "click");
        params.put("url", getUrl());
        params.put("redirect_url", redirectUrl);
        McMenuTracker.trackEvents(params);
    }
}
