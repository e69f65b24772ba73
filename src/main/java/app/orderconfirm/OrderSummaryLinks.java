/*
 * Holds up to five order-summary link URLs keyed by an integer type: 2 pb, 3 pt, 4 fc, 5 ink, 6
 * gift. setLink fills them, and hasLink and hasAnyLink decide visibility by requiring both a
 * non-empty URL and the matching RemoteConfig flag. openLink sends an analytics event and launches
 * a VIEW intent for the URL. Type 0 and type 1, and any value above 6, map to no URL.
 */
package app.orderconfirm;

import account.RemoteConfig;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.core.ApiClient;

public final class OrderSummaryLinks {
    public String ptUrl = "";
    public String pbUrl = "";
    public String fcUrl = "";
    public String inkUrl = "";
    public String giftUrl = "";

    /**
     * Each level of the nested conditional picks one type. For example, type 3 returns true only
     * if ptUrl is non-empty and showPTLinkInDrawer() is true. Unknown types return false.
     */
    public final boolean hasLink(int type) {
        return type != 4
                ? type != 3
                ? type != 2
                ? type != 5
                ? type != 6
                ? false
                : !TextUtils.isEmpty(giftUrl) && RemoteConfig.showGiftLinkInDrawer()
                : !TextUtils.isEmpty(inkUrl) && RemoteConfig.showInkLinkInDrawer()
                : !TextUtils.isEmpty(pbUrl) && RemoteConfig.showPBLinkInDrawer()
                : !TextUtils.isEmpty(ptUrl) && RemoteConfig.showPTLinkInDrawer()
                : !TextUtils.isEmpty(fcUrl) && RemoteConfig.showFCLinkInDrawer();
    }

    public final boolean hasAnyLink() {
        boolean hasAny;
        if (!this.hasLink(2) && !this.hasLink(3) && !this.hasLink(4) && !this.hasLink(5) && !this.hasLink(6)) {
            hasAny = false;
        } else {
            hasAny = true;
        }
        return hasAny;
    }

    /**
     * Unlike hasLink, this checks only that the URL is non-empty and ignores the RemoteConfig
     * flags.
     */
    public final void openLink(Context context, int type) {
        if (type == 0) {
            return;
        }
        if (context == null) {
            return;
        }
        String url;
        if (type == 2) {
            url = pbUrl;
        } else if (type == 3) {
            url = ptUrl;
        } else if (type == 4) {
            url = fcUrl;
        } else if (type == 5) {
            url = inkUrl;
        } else if (type == 6) {
            url = giftUrl;
        } else {
            url = "";
        }

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Event names are indexed by type - 1
        String eventName = "";
        // Shifting by one lines the events up with the URLs. Type 2 becomes case 1, so the pb URL
        // is reported as "click_pb_order_summary".
        switch (type - 1) {
            case 1:
                eventName = "click_pb_order_summary";
                break;
            case 2:
                eventName = "click_pt_order_summary";
                break;
            case 3:
                eventName = "click_fc_order_summary";
                break;
            case 4:
                eventName = "click_ink_order_summary";
                break;
            case 5:
                eventName = "click_gift_order_summary";
                break;
        }
        if (!TextUtils.isEmpty(eventName)) {
            // The event is sent before the launch, so it is recorded even when no activity can
            // open the URL.
            ApiClient.getsInstance().trackEventResult(eventName, null, null);
        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK lets the intent start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unknown types are ignored. A null url is stored as given, and TextUtils.isEmpty later treats
     * it as empty.
     */
    public final void setLink(int type, String url) {
        if (type == 0) {
            return;
        }
        if (type == 2) {
            this.pbUrl = url;
        } else if (type == 3) {
            this.ptUrl = url;
        } else if (type == 4) {
            this.fcUrl = url;
        } else if (type == 5) {
            this.inkUrl = url;
        } else if (type == 6) {
            this.giftUrl = url;
        }

    }
}
