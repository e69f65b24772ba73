/*
 * Promotional overlay dialog whose page depends on the locale. German locales load one of two
 * in-app pages chosen by overlayType, and all other locales load one shared static page. Both
 * scroll bars of its web view are hidden once it is created.
 */
package app.drawer;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import account.ApiUrls;
import app.analytics.tracking.LocaleHelper;
import app.common.PromoOverlayDialog;
import app.log.UrlUtils;

public final class MoreInfoOverlay extends PromoOverlayDialog {
    public int overlayType;

    public MoreInfoOverlay(FragmentActivity activity, int type) {
        super(activity);
        this.overlayType = type;
    }

    @Override
    public final String getUrl() {
        if (LocaleHelper.isDE()) {
            // Only type 1 picks the second German page; any other value gives the first.
            if (this.overlayType == 1) {
                return UrlUtils.getOverlayUrl("/in-app/de_moreinfo_2.html");
            } else {
                return UrlUtils.getOverlayUrl("/in-app/de_moreinfo_1.html");
            }
        } else {
            return ApiUrls.urlForStaticPage("overlay_info_new.php");
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.setVerticalScrollBarEnabled(false);
    }
}
