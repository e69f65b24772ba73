/*
 * Base for promo overlay dialogs that show a web page in the AbsOverlayDialog's WebView and turn
 * link taps into app actions. Subclasses supply the address through getUrl, and getLoadUrl
 * replaces known promo page paths with bundled local asset pages. onCreate applies the session
 * locale and installs a WebView client. For each tap the client tracks it, notifies onUrlTapped,
 * then dismisses, runs a deep link, opens reward details, lets the WebView follow the link or
 * hands it to an external viewer. Two static helpers send tracking, one through ApiClient and one
 * through McMenuTracker.
 */
package app.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.workflow.pages.rewards.RewardsDetailPageActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.alnoro.wrenda.commonlibrary.dialog.AbsOverlayDialog;
import com.zalrolix.fpuk.R;

import app.analytics.tracking.SessionManager2;
import app.core.ApiClient;
import app.core.PromoOverlayManager;
import app.log.Logger;
import app.rewards.Reward;
import solnovik.McMenuTracker;

import java.util.HashMap;

import org.json.JSONObject;

@SuppressLint("NewApi")
public abstract class PromoOverlayDialog extends AbsOverlayDialog {
    /**
     * poId picks the tracking path for taps. When empty, taps go through trackOverLayInfo;
     * otherwise they go through trackPoEvent with activityName.
     */
    public String poId;
    /**
     * Typed as Object; onRewardDetail acts only when it holds a Reward.
     */
    public Object reward;
    public String activityName;

    public PromoOverlayDialog(Activity context) {
        super(context);
    }

    /**
     * Sends only when the manager's promo info has a true "tracking" flag, so null promo info
     * means nothing is sent. The event goes out as "action", the promo info JSON as "po_info", and
     * tap_link only when it is not empty. The callback ignores both success and error.
     */
    public static void trackOverLayInfo(String event, String tap_link) {
        boolean bHasTracking = false;
        JSONObject promoInfo = PromoOverlayManager.getInstance().promoInfo;

        if (promoInfo != null) {
            bHasTracking = AppUtils.optBoolean(promoInfo, "tracking", false);
        }

        if (!bHasTracking) {
            return;
        }

        HashMap<String, Object> args = new HashMap<>();
        args.put("action", event);
        if (PromoOverlayManager.getInstance().promoInfo != null) {
            args.put("po_info", PromoOverlayManager.getInstance().promoInfo);
        } else {
            args.put("po_info", "");
        }
        if (!TextUtils.isEmpty(tap_link)) {
            args.put("tap_link", tap_link);
        }

        ApiClient.getsInstance().trackEventWithParams("promo_overlay", args, new ApiClient.ApiCallback() {
            @Override
            public void onError(JSONObject json) {
            }

            @Override
            public void onSuccess(JSONObject json) {
            }
        });
    }

    /**
     * Always tagged with screen id "mc_home_po". result becomes the event name, for example
     * "home_po_tap" from a tap in onCreate.
     */
    public static void trackPoEvent(String result, String activityName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("screen_id", "mc_home_po");
        params.put("event", result);
        params.put("activity_name", activityName);
        McMenuTracker.trackEvents(params);
    }

    @Override
    public abstract String getUrl();

    /**
     * Final, so every subclass URL passes through the asset mapping. Both sides are lowercased, so
     * matching ignores case. Because contains is used, the host and any extra query parts may
     * vary. A null or empty getUrl result is returned unchanged.
     */
    @Override
    public final String getLoadUrl() {
        String loadUrl = getUrl();
        if (!TextUtils.isEmpty(loadUrl)) {
            // A FREESHIP path without one of these exact lang queries matches neither branch and
            // stays remote.
            if (loadUrl.toLowerCase().contains("/promos/FREESHIP_031914.html?lang=en-US".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_en_US.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/FREESHIP_031914.html?lang=es-US".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_es_US.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/2NEWSHIPUK.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_en_UK.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/1NEWSHIPIE.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_en_IE.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/2NEWSHIPDE.html?lang=de-at".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_de_AT.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/2NEWSHIPDE.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_de_DE.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/1NEWSHIPES.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_es_ES.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/2NEWSHIPFR.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_fr_FR.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/2NEWSHIPIT.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_it_IT.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/1NEWSHIPNL.html".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_nl_NL.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/1NEWSHIPBE.html?lang=nl-BE".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_nl_BE.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/1NEWSHIPBE.html?lang=fr-BE".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_fr_BE.htm";
            } else if (loadUrl.toLowerCase().contains("/promos/1NEWSHIPPL.html?lang=pl-PL".toLowerCase())) {
                loadUrl = "file:///android_asset/localpo_pl_PL.htm";
            }
        }
        return loadUrl;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SessionManager2.sharedManager().applyLocale();

        // Only the WebResourceRequest overload of shouldOverrideUrlLoading is overridden; the
        // platform calls it from API level 24.
        webView.setWebViewClient(new OverlayWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // With no activity, nothing is tracked or handled, and returning false lets the
                // WebView load the URL itself.
                if (activity != null) {
                    if (TextUtils.isEmpty(poId)) {
                        // Tracking and onUrlTapped run before the branch below, so every handled
                        // tap is recorded, including exits.
                        trackOverLayInfo("tap", url);
                    } else {
                        trackPoEvent("home_po_tap", activityName);
                    }
                    onUrlTapped(url);
                    // The exact app-scheme URLs are checked before the general "freeprintsapp:"
                    // prefix so they are not sent to the deep link manager. Exit ignores case; the
                    // reward detail URL must match exactly.
                    if (url.equalsIgnoreCase("freeprintsapp://exit")) {
                        PromoOverlayDialog.this.dismiss();
                    } else if (url.equals("freeprintsapp://open?jump=reward_detail")) {
                        // No dismiss here. onRewardDetail closes the overlay only when a Reward is
                        // present, otherwise the overlay stays open.
                        onRewardDetail();
                    } else if (url.startsWith("freeprintsapp:")) {
                        DeepLinkManager.sharedController().executeDeepLink(activity, url, 3);
                        PromoOverlayDialog.this.dismiss();
                    } else if (url.contains("auto_redirect=1")) {
                        // A URL containing auto_redirect=1 anywhere is loaded inside the overlay's
                        // WebView.
                        return false;
                    } else {
                        try {
                            // Other links go to an external ACTION_VIEW handler, and the overlay
                            // closes unless the URL contains auto_close=0. If starting the
                            // activity throws, the overlay stays open and true is still returned,
                            // so the WebView does not load the URL either.
                            Intent intent = new Intent("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            activity.startActivity(intent);
                            if (!url.contains("auto_close=0")) {
                                PromoOverlayDialog.this.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                } else {
                    Logger.e(PromoOverlayDialog.class.getSimpleName(), "shouldOverrideUrlLoading--->mContext!");
                    return false;
                }
            }
        });
    }

    @Override
    public void onClosed() {
    }

    public void onUrlTapped(String url) {
    }

    /**
     * Reads the entry point from the host activity's "from" extra, using DEEP_LINK when it is
     * absent, and passes it on with the reward. Request code 200 identifies this launch when the
     * result returns to the host activity.
     */
    private void onRewardDetail() {
        if (reward != null && reward instanceof Reward) {
            Reward rewardInfo = (Reward) reward;
            Intent intent = new Intent(activity, RewardsDetailPageActivity.class);
            RewardsManager.RewardsEntryPoint entry =
                    (RewardsManager.RewardsEntryPoint) activity.getIntent().getSerializableExtra("from");
            if (entry == null) {
                entry = RewardsManager.RewardsEntryPoint.DEEP_LINK;
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("rewardItem", rewardInfo);
            bundle.putSerializable("from", entry);
            intent.putExtras(bundle);
            activity.startActivityForResult(intent, 200);
            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);

            PromoOverlayDialog.this.dismiss();
        }
    }
}
