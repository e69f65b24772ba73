/*
 * Decides when a promo overlay may be shown, shows it, and reports the display, using promo data
 * the server returns. handlePromoResponse passes each successful reply to savePromoInfo and then
 * saveAbTests, which persist promoInfo and the A/B results in PreferenceStore; savePromoInfo
 * resets the shown and applied flags when a new promo code or reset code arrives. The gate methods
 * isPromoActive, shouldShowPromo, shouldShowDeepLinkPromo and shouldAutoShowPromo read the cached
 * promoInfo, the stored popup timestamp and the static registerInProgress flag. showPromoOverlay
 * and showDeepLinkPromo share the static currentDialog, dismissing any earlier dialog first, and
 * publish visibility and customer segment through overlayState.
 */
package app.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.alnoro.jallator.DeepLinkManager;
import com.alnoro.jallator.GCMIntentService;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.data.BaseApplication;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.common.MDResourceHelper;

import account.AccountManager;
import account.ApiUrls;
import app.analytics4.AmplitudeEvents;
import app.analytics4.PageSetup;
import app.analytics4.SelectPhotoFlags;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.common.PromoOverlayDialog;
import app.log.AnalyticsEvents;
import app.log.HashUtils;
import app.log.Logger;
import app.analytics.tracking.NotificationCenter;
import app.analytics.tracking.PushMessage;
import app.analytics.tracking.SessionManager2;
import app.ui.FragmentTransactions;
import app.upsell4.ProductType;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public final class PromoOverlayManager {
    /**
     * Static flag read by the deeplink, auto-show and blocked-by-deeplink gates, which all refuse
     * while it is true; within this class it is only cleared, in savePromoInfo, when the new promo
     * has force_show.
     */
    public static boolean registerInProgress = false;
    /**
     * Start of the promo request in epoch milliseconds; reportPromoDisplayed subtracts it from the
     * current time to give time_from_request in seconds.
     */
    public static long requestTimeMillis;
    /**
     * Created eagerly when the class loads, so its constructor reads the cached promo info at that
     * moment; getInstance returns this object.
     */
    public static PromoOverlayManager sharedInstance = new PromoOverlayManager();
    public PurpleRainApp app;
    /**
     * Counts handlePromoResponse calls on this instance; the count is logged as
     * hasRequestedTimesForCurrentLaunch and passed with each recorded success or failure reason.
     */
    public int launchRequestCount = 0;
    public boolean canShow = true;
    /**
     * Set true once showPromoOverlay shows its dialog and false in that dialog's onClosed;
     * shouldAutoShowPromo refuses while it is true.
     */
    public boolean isOverlayShowing = false;
    public boolean overlayBlocked = false;
    /**
     * Starts as not showing with the first-launch segment; postOverlayState replaces the value
     * whenever a dialog is shown or dismissed.
     */
    public final androidx.lifecycle.MutableLiveData<PromoState> overlayState = new androidx.lifecycle.MutableLiveData<>(new PromoState(false, PromoOverlayLogger.CustomerType.FIRST_LAUNCH));
    /**
     * Last promo_overlay_info object from the server, mirrored in PreferenceStore; when it is null
     * every getter and gate below falls back to its default.
     */
    public JSONObject promoInfo;
    /**
     * Static, so the two show methods share one dialog slot; each of them dismisses the previous
     * dialog before replacing it.
     */
    public static PromoOverlayDialog currentDialog;

    public PromoOverlayManager() {
        this.app = PurpleRainApp.getLastInstance();
        try {
            // A missing stored string or unparsable JSON throws, is caught below, and leaves
            // promoInfo null.
            this.promoInfo = new JSONObject(PreferenceStore.instance().getString("promo_overlay_info", null));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setPromoPopupShown(boolean isShown) {
        PreferenceStore.instance().putBoolean("hasShowPromoOverlay", isShown);
        // Shown records the current time in milliseconds; not shown removes the timestamp, so
        // getPopupTimeStamp then returns -1.
        Date date = isShown ? new Date() : null;
        if (date != null) {
            PreferenceStore.instance().putLong(date.getTime(), "timestampOfPromoOverlayPopup");
        } else {
            PreferenceStore.instance().remove("timestampOfPromoOverlayPopup");
        }
    }

    // Appends the user agent, the install id and, when logged in, the session key.
    public static String buildUrlWithParams(String url) {
        if (url == null) {
            return url;
        }
        // The parameters join an existing query with & or start a new one with ?: a URL without ?
        // gets ?<user agent>&po_device=<install id>, followed by &po_session_key=<key> only when
        // the session key is non-empty. A null URL is returned unchanged.
        if (url.contains("?")) {
            url = new StringBuilder().append(url).append("&").append(ApiUrls.userAgent()).append("&po_device=")
                    .append(ApiUrls.getInstallID()).toString();
            if (!TextUtils.isEmpty(AccountManager.getSessionKey())) {
                url = new StringBuilder().append(url).append("&po_session_key=").append(AccountManager.getSessionKey()).toString();
            }
            return url;
        }
        url = new StringBuilder().append(url).append("?").append(ApiUrls.userAgent()).append("&po_device=")
                .append(ApiUrls.getInstallID()).toString();
        if (!TextUtils.isEmpty(AccountManager.getSessionKey())) {
            url = new StringBuilder().append(url).append("&po_session_key=").append(AccountManager.getSessionKey()).toString();
        }
        return url;
    }

    public static long getSecondsSinceRequest() {
        // Maps the popup time onto the server clock: the server ts minus the local seconds stored
        // at the same moment is the clock offset, which is added to the popup time in seconds. For
        // example ts 1000, local 990 and popup 1500 give 1510. If any of the three is missing or
        // not positive, the popup time is returned alone, or -1 when it is missing too.
        long requestTimeStamp = getRequestTimeStamp();
        long localRequestTimeStamp = PreferenceStore.instance().getLong(-1L, "request_time_stamp_local");
        long popupTimeStamp = getPopupTimeStamp();
        if (requestTimeStamp <= 0 || localRequestTimeStamp <= 0 || popupTimeStamp <= 0) {
            return popupTimeStamp > 0 ? popupTimeStamp : -1L;
        }
        return (requestTimeStamp - localRequestTimeStamp) + popupTimeStamp;
    }

    public static long getDaysSincePopup() {
        // Popup time back in milliseconds; with no popup recorded this is -1000 and the method
        // returns 3.
        long popupTimeStamp = getPopupTimeStamp() * 1000;
        if (popupTimeStamp > 0) {
            Calendar popupDay = Calendar.getInstance();
            popupDay.setTime(new Date(popupTimeStamp));
            // Fields 11 to 14 are Calendar HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, so both
            // dates are moved to local midnight and the difference counts calendar days rather
            // than 24-hour spans: a popup at 23:00 yesterday gives 1 at 00:30 today.
            popupDay.set(11, popupDay.getMinimum(11));
            popupDay.set(12, popupDay.getMinimum(12));
            popupDay.set(13, popupDay.getMinimum(13));
            popupDay.set(14, popupDay.getMinimum(14));
            Calendar today = Calendar.getInstance();
            today.setTime(new Date());
            today.set(11, popupDay.getMinimum(11));
            today.set(12, popupDay.getMinimum(12));
            today.set(13, popupDay.getMinimum(13));
            today.set(14, popupDay.getMinimum(14));
            return (today.getTime().getTime() - popupDay.getTime().getTime()) / 86400000;
        }
        // Three is above the limit of 2 used by shouldAutoShowPromo, so without a recorded popup
        // that check fails.
        return 3;
    }

    public static PromoOverlayManager getInstance() {
        return sharedInstance;
    }

    public static long getRequestTimeStamp() {
        return PreferenceStore.instance().getLong(-1L, "request_time_stamp");
    }

    public static long getPopupTimeStamp() {
        long timeStamp = PreferenceStore.instance().getLong(-1L, "timestampOfPromoOverlayPopup");
        // The stored value is in milliseconds; the result is whole seconds, or -1 when nothing is
        // stored.
        return timeStamp == -1 ? -1L : timeStamp / 1000;
    }

    public static boolean hasAppliedPromo() {
        // The key must match the one setPromoApplied writes.
        return PreferenceStore.instance().getBoolean("hasApplicaedPromoOverlay", false);
    }

    public static boolean hasShownPromo() {
        return PreferenceStore.instance().getBoolean("hasShowPromoOverlay", false);
    }

    public static boolean isMcpoVariantB() {
        JSONObject abTests;
        try {
            // Reads the A/B results stored by saveAbTests; no stored results, bad JSON or no
            // mcpo_2001 entry all give false, and the ab_result match ignores case, so b and B
            // both count.
            String stored = PreferenceStore.instance().getString("ab_test", null);
            abTests = stored != null ? new JSONObject(stored) : null;
        } catch (JSONException e) {
            e.printStackTrace();
            abTests = null;
        }
        if (abTests != null) {
            JSONObject mcpoTest = abTests.optJSONObject("mcpo_2001");
            if (mcpoTest != null) {
                return mcpoTest.optString("ab_result", "").equalsIgnoreCase("B");
            }
            return false;
        }
        return false;
    }

    public static void reportPromoDisplayed(String promoCode, String promoUrl) {
        ApiClient apiClient = ApiClient.getsInstance();
        ApiClient.ApiCallback callback = new ApiClient.ApiCallback() {
            @Override
            public void onError(JSONObject response) {
                Logger.debug("postDisplayed", "FAILED");
            }

            @Override
            public void onSuccess(JSONObject response) {
                Logger.debug("postDisplayed", "SUCCESS");
            }
        };
        // Tells the server the overlay was displayed, sending the promo code, the URL, the session
        // key if any, and first_launch as 1 or 0 from the app's initialized flag; the callback
        // only logs the outcome.
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.promoOverlayDisplayedUrl());
        HashMap<String, Object> params = new HashMap<>();
        ApiClient.addSessionKeyAsCustomTypeIfHave(params);
        params.put("promo", promoCode);
        params.put("url", promoUrl);
        params.put("first_launch", PurpleRainApp.getLastInstance().initialized ? 1 : 0);
        apiClient.postCustomTypeRequest(methodNameQueryMap, params, callback);
        // The analytics event omits po_code or po_url when empty and sends first_launch as a
        // boolean plus three elapsed times in seconds, each computed from a millisecond start:
        // 2500 ms since launch gives 2.5.
        HashMap eventParams = new HashMap();
        if (!TextUtils.isEmpty(promoCode)) {
            eventParams.put("po_code", promoCode);
        }
        if (!TextUtils.isEmpty(promoUrl)) {
            eventParams.put("po_url", promoUrl);
        }
        long currentTimeMillis = System.currentTimeMillis();
        eventParams.put("first_launch", Boolean.valueOf(PurpleRainApp.getLastInstance().initialized));
        eventParams.put("time_from_launch", Float.valueOf((currentTimeMillis - BaseApplication.launchTimeMillis) / 1000.0f));
        eventParams.put("time_from_home", Float.valueOf((currentTimeMillis - StartActivity.appStartTimeMillis) / 1000.0f));
        eventParams.put("time_from_request", Float.valueOf((currentTimeMillis - requestTimeMillis) / 1000.0f));
        ApiClient.getsInstance().trackEventWithParams("normal_po_displayed", eventParams, null);
    }

    public static void registerTestTime() {
        Logger.debug("test register time", "request");
        // Skips the request while a registration is marked in progress; the merge request asks
        // only for the register data type, and both callbacks ignore the reply.
        if (!registerInProgress) {
            ArrayList<String> requestTypes = new ArrayList<>();
            requestTypes.add("register");
            MergeApiRequester.getInstance().requestMergeData(false, false, requestTypes, new ApiClient.ApiCallback() {
                @Override
                public void onError(JSONObject response) {
                }

                @Override
                public void onSuccess(JSONObject response) {
                }
            });
        }
    }

    public static void saveAbTests(JSONObject response) {
        try {
            // getJSONObject throws JSONException when ab_test is absent or not an object; it is
            // caught below, so the previously stored tests stay as they were.
            JSONObject abTests = response.getJSONObject("ab_test");
            if (abTests == null) {
                Logger.info("MCPO", "ab_test is null");
                return;
            }
            Logger.info("MCPO", "ab_test = " + abTests.toString());
            // Must be stored before isMcpoVariantB runs, because that method reads the tests back
            // from PreferenceStore rather than from this response.
            PreferenceStore.instance().putString("ab_test", abTests.toString());
            if (isMcpoVariantB()) {
                JSONObject mcpoTest = abTests.optJSONObject("mcpo_2001");
                if (mcpoTest != null) {
                    // For variant B the three images named in mcpo_2001 are queued for download
                    // and caching; optString yields an empty string for a missing name.
                    String homePic = mcpoTest.optString("home_pic");
                    String snipePic = mcpoTest.optString("snipe_pic");
                    String snipePicToday = mcpoTest.optString("snipe_pic_today");
                    MDResourceHelper.getInstance().getClass();
                    MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(homePic, 1);
                    MDResourceHelper.getInstance().getClass();
                    MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(snipePic, 1);
                    MDResourceHelper.getInstance().getClass();
                    MDResourceHelper.DownloadAndCacheImageTask.addDownLoadCacheTask(snipePicToday, 1);
                }
            }
            // Each test whose value is a JSON object becomes a user property named ABTest.<test
            // name> holding its ab_result; other entries are skipped.
            Iterator<String> keys = abTests.keys();
            while (keys.hasNext()) {
                String testName = keys.next();
                JSONObject test = abTests.optJSONObject(testName);
                if (test != null) {
                    AnalyticsEvents.setUserProperty("ABTest." + testName, test.optString("ab_result"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void setPromoApplied(boolean isApplied) {
        PreferenceStore.instance().putBoolean("hasApplicaedPromoOverlay", isApplied);
        // Marking the promo applied also clears hasShownFullScreenPO; marking it not applied
        // leaves that flag alone.
        if (isApplied) {
            PreferenceStore.instance().putBoolean("hasShownFullScreenPO", false);
        }
    }

    public void showDeepLinkPromo(Activity activity) {
        Logger.debug("test po", "deep link show");
        // Dismissing can throw; the error is ignored and the reference is overwritten below
        // anyway.
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
                currentDialog = null;
            } catch (Exception e) {
            }
        }
        currentDialog = new PushPromoDialog(activity);
        // Showing and dismissing are published through overlayState together with the current
        // customer segment.
        currentDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                PromoOverlayManager.this.postOverlayState(true);
            }
        });
        currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                PromoOverlayManager.this.postOverlayState(false);
            }
        });
        // Not cancelable, so the back key and outside taps do not close the dialog.
        currentDialog.setCancelable(false);
        try {
            // A failure to show is only printed, and the displayed event below is still posted.
            currentDialog.show();
            SelectPhotoFlags.isDialogShowing = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reports deeplink_url_displayed to the market collect endpoint with the raw deeplink and
        // the parsed overlay URL, each only when non-empty.
        ApiClient apiClient = ApiClient.getsInstance();
        String currentDeepLinkUrl = DeepLinkManager.sharedController().getCurrentDeepLinkUrl();
        String overlayUrl = DeepLinkManager.sharedController().overlayUrl;
        DeeplinkTrackCallback callback = new DeeplinkTrackCallback();
        HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
        HashMap<String, String> params = new HashMap<>();
        ApiClient.addSessionKeyIfHave(params);
        params.put("event", "deeplink_url_displayed");
        if (!TextUtils.isEmpty(currentDeepLinkUrl)) {
            params.put("deeplink", currentDeepLinkUrl);
        }
        if (!TextUtils.isEmpty(overlayUrl)) {
            params.put("parsed_deeplink_url", overlayUrl);
        }
        apiClient.postRequest2(methodNameQueryMap, params, callback);
    }

    public void showPromoOverlay(Activity activity) {
        // With no promo URL no dialog is created; the display is still reported with the promo
        // code and an empty URL.
        if (TextUtils.isEmpty(getInstance().getPromoUrl())) {
            reportPromoDisplayed(getPromoCode(), "");
            return;
        }
        if (currentDialog != null) {
            try {
                currentDialog.dismiss();
                currentDialog = null;
            } catch (Exception e) {
            }
        }
        // getUrl builds the URL each time it is called, so it uses the promo URL and session key
        // current at that moment.
        currentDialog = new PromoOverlayDialog(activity) {
            @Override
            public String getUrl() {
                return PromoOverlayManager.buildUrlWithParams(PromoOverlayManager.getInstance().getPromoUrl());
            }

            @Override
            public void onClosed() {
                PromoOverlayManager.this.isOverlayShowing = false;
                PromoOverlayDialog.trackOverLayInfo("close", null);
                // Segment order is first launch with a new customer, then new customer, then
                // everything else as returning, so a first launch whose new_customer is not 1 is
                // tracked as returning.
                if (PromoOverlayManager.this.isFirstLaunch() && PromoOverlayManager.this.isNewCustomer()) {
                    AmplitudeEvents.firstLaunchOverlayXButtonTapped(PromoOverlayManager.this.getPoDescription());
                } else if (PromoOverlayManager.this.isNewCustomer()) {
                    AmplitudeEvents.newUserOverlayXButtonTapped(PromoOverlayManager.this.getPoDescription());
                } else {
                    AmplitudeEvents.returningUserOverlayXButtonTapped(PromoOverlayManager.this.getPoDescription());
                }
            }
        };
        currentDialog.setOnShowListener(new OverlayShowListener(this));
        currentDialog.setOnDismissListener(new OverlayDismissListener(this));
        currentDialog.setCancelable(false);
        currentDialog.setOwnerActivity(activity);
        // An exception from show propagates to the caller, and then none of the state changes or
        // reports below happen.
        currentDialog.show();
        this.isOverlayShowing = true;
        // After showing, the overlay is marked suppressed in the shared flags and the display is
        // reported to the server, to overlay tracking and to the segment's analytics event.
        SelectPhotoFlags.isOverlaySuppressed = true;
        System.currentTimeMillis();
        reportPromoDisplayed(getPromoCode(), getPromoUrl());
        PromoOverlayDialog.trackOverLayInfo("display", null);
        if (isFirstLaunch() && isNewCustomer()) {
            AmplitudeEvents.firstLaunchOverlayDisplayed(getPoDescription());
        } else if (isNewCustomer()) {
            AmplitudeEvents.newUserOverlayDisplayed(getPoDescription());
        } else {
            AmplitudeEvents.returningUserOverlayDisplayed(getPoDescription());
        }
    }

    public void showWhenReady(Activity activity) {
        if (!FragmentTransactions.isSafeToCommit()) {
            PurpleRainApp.getLastInstance().postMain(new PromoOverlayRunnable(this, activity));
        }
    }

    public void trackBlockedByDeeplink() {
        // The action_show_mcrib broadcast goes out on every call, regardless of the checks below.
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(new Intent("action_show_mcrib"));
        if (!TextUtils.isEmpty(DeepLinkManager.sharedController().getCurrentDeepLinkUrl())) {
            // The stored flag is keyed by a hash of the deeplink URL, so a given deeplink is
            // reported at most once while the flag stays stored; it is set right after the request
            // is sent, whatever the request's outcome.
            boolean alreadyTracked = PreferenceStore.instance().getBoolean(HashUtils.getStringHash(DeepLinkManager.sharedController().getCurrentDeepLinkUrl()), false);
            if (isPromoActive() && !alreadyTracked && !hasAppliedPromo() && !registerInProgress) {
                ApiClient apiClient = ApiClient.getsInstance();
                String currentDeepLinkUrl = DeepLinkManager.sharedController().getCurrentDeepLinkUrl();
                String promoUrl = getPromoUrl();
                BlockedDeeplinkCallback callback = new BlockedDeeplinkCallback();
                HashMap<String, String> methodNameQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
                HashMap<String, String> params = new HashMap<>();
                ApiClient.addSessionKeyIfHave(params);
                params.put("event", "po_blocked_by_deeplink");
                if (!TextUtils.isEmpty(currentDeepLinkUrl)) {
                    params.put("deeplink", currentDeepLinkUrl);
                }
                if (!TextUtils.isEmpty(promoUrl)) {
                    params.put("po_url", promoUrl);
                }
                apiClient.postRequest2(methodNameQueryMap, params, callback);
                PreferenceStore.instance().putBoolean(HashUtils.getStringHash(DeepLinkManager.sharedController().getCurrentDeepLinkUrl()), true);
            }
        }
    }

    public void handlePromoResponse(JSONObject response) {
        PromoOverlayLogger promoLogger = PromoOverlayLogger.getInstance();
        // The counter goes up before anything else, so every call, including one with a null or
        // failing response, is numbered; the third call records its reason against 3.
        this.launchRequestCount = this.launchRequestCount + 1;
        int requestCount = this.launchRequestCount;
        // The count is written into the logger's in-memory log and the whole log is persisted;
        // failures here are ignored so they cannot stop the response from being processed.
        JSONObject logData = promoLogger.overlayLog;
        if (logData != null) {
            try {
                logData.put("hasRequestedTimesForCurrentLaunch", requestCount);
                PreferenceStore.instance().putString("promo_overlay_logging", promoLogger.overlayLog.toString());
            } catch (Exception e) {
            }
        }
        try {
            SessionManager2.sharedManager().context = this.app;
            if (response != null) {
                try {
                    // getBoolean throws when result is missing or not a boolean; the catch below
                    // prints it and returns without recording a reason.
                    if (response.getBoolean("result")) {
                        // Promo info is saved first, then the A/B tests, and only after both is
                        // success recorded for this request number.
                        savePromoInfo(response);
                        saveAbTests(response);
                        PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "success");
                        PromoOverlayLogger responseLogger = PromoOverlayLogger.getInstance();
                        JSONObject responseLog = responseLogger.overlayLog;
                        if (responseLog != null) {
                            try {
                                responseLog.put("lastServerResponse", response);
                                PreferenceStore.instance().putString("promo_overlay_logging", responseLogger.overlayLog.toString());
                            } catch (Exception e) {
                            }
                        }
                        if (response.opt("last_push") != null) {
                            JSONObject lastPushJson = response.optJSONObject("last_push");
                            if (lastPushJson != null) {
                                // A last_push object cancels the notification with id 999 before
                                // the push is considered for replay.
                                NotificationManager notificationManager = (NotificationManager) this.app.getSystemService("notification");
                                if (notificationManager != null) {
                                    notificationManager.cancel(999);
                                }
                                PushMessage lastPush = PushMessage.fromJsonString(lastPushJson.toString());
                                boolean onStartScreen = BaseActivity.getLastPossibleActivity() != null && (BaseActivity.getLastPossibleActivity() instanceof StartActivity);
                                boolean hasPushUri = !TextUtils.isEmpty(lastPush.pushUri);
                                // Pushes with a link are only shown from the start screen; applied pushes are skipped.
                                if ((hasPushUri && onStartScreen) || !hasPushUri) {
                                    boolean alreadyApplied = false;
                                    // Looks in the notification center for an entry with the same
                                    // msgId, compared without case, that was already applied; a
                                    // null msgId throws, which is caught and treated as no match.
                                    Iterator<PushMessage> iterator = NotificationCenter.sharedController().notifications.iterator();
                                    while (iterator.hasNext()) {
                                        PushMessage notification = iterator.next();
                                        boolean sameMessage = false;
                                        try {
                                            sameMessage = lastPush.msgId.equalsIgnoreCase(notification.msgId);
                                        } catch (Exception e) {
                                        }
                                        if (sameMessage && notification.applied) {
                                            alreadyApplied = true;
                                            break;
                                        }
                                    }
                                    if (!alreadyApplied) {
                                        // The last possible activity is used as context when there
                                        // is one, otherwise the application.
                                        GCMIntentService.processLastPushinPO(BaseActivity.getLastPossibleActivity() != null ? BaseActivity.getLastPossibleActivity() : PurpleRainApp.getLastInstance(), lastPushJson, lastPush.message, lastPush.msgTitle);
                                    }
                                }
                            }
                        }
                        // Success is broadcast whether the last push was replayed, skipped or
                        // absent.
                        broadcastPromoSuccess();
                        return;
                    }
                    // Error code 3 broadcasts a session-expired intent carrying email, title and
                    // message, each only when present and not JSON null; every false result, with
                    // or without code 3, is recorded as server_return_false.
                    if (response.optInt("error") == 3) {
                        Intent intent = new Intent("action.session.key.expired");
                        if (!response.isNull("email")) {
                            intent.putExtra("email", response.optString("email"));
                        }
                        if (!response.isNull("title")) {
                            intent.putExtra("title", response.optString("title"));
                        }
                        if (!response.isNull("message")) {
                            intent.putExtra("message", response.optString("message"));
                        }
                        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
                    }
                    PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "server_return_false");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } catch (Exception e) {
            // Catches failures outside the inner block, such as setting the session manager
            // context, records unknown_error_3 and leaves the response unprocessed.
            try {
                PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "unknown_error_3");
            } catch (Exception e2) {
            }
            return;
        }
        // Reached only for a null response: the recorded reason depends on whether the network is
        // available. If that check throws, it is run again for the _1 reasons, and a second
        // failure is ignored.
        try {
            if (!AppUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "no_connection_2");
            } else {
                PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "unknown_error_2");
            }
        } catch (Exception e) {
            try {
                if (!AppUtils.isNetworkAvailable(PurpleRainApp.getLastInstance())) {
                    PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "no_connection_1");
                } else {
                    PromoOverlayLogger.getInstance().recordFailedReason(this.launchRequestCount, "unknown_error_1");
                }
            } catch (Exception e2) {
            }
        }
    }

    public void postOverlayState(boolean isShowing) {
        // postValue can be called from any thread and delivers on the main thread; the segment is
        // first launch when first_launch is 1, else new customer when new_customer is 1, else
        // returning.
        this.overlayState.postValue(new PromoState(isShowing, isFirstLaunch() ? PromoOverlayLogger.CustomerType.FIRST_LAUNCH : isNewCustomer() ? PromoOverlayLogger.CustomerType.NEW_CUSTOMER : PromoOverlayLogger.CustomerType.RETURN_CUSTOMER));
    }

    public String getDrawerText() {
        // This and the next three getters return null when promoInfo is null or the key is absent;
        // savePromoInfo treats show_in_drawer as a URL to route upsell data.
        return this.promoInfo != null ? this.promoInfo.optString("show_in_drawer", null) : null;
    }

    public String getPoDescription() {
        return this.promoInfo != null ? this.promoInfo.optString("po_desc", null) : null;
    }

    public String getPromoCode() {
        return this.promoInfo != null ? this.promoInfo.optString("promo", null) : null;
    }

    public String getPromoUrl() {
        return this.promoInfo != null ? this.promoInfo.optString("url", null) : null;
    }

    public double getValidWindowHours() {
        // Zero when absent; shouldShowPromo treats zero as no window extension.
        return this.promoInfo != null ? this.promoInfo.optDouble("valid_window", 0) : 0.0d;
    }

    public boolean shouldShowPromo() {
        // Unless force_show is set or the user has no last order number, a first-launch or
        // new-customer promo is refused for a user who has ordered.
        if (!((this.promoInfo != null && JsonUtil.optBoolean(this.promoInfo, "force_show", false)) || AccountManager.getLastOrderNo() == null || AccountManager.getLastOrderNo().isEmpty())) {
            if (isFirstLaunch() || isNewCustomer()) {
                return false;
            }
        }
        // A zero valid window falls back to isPromoActive; otherwise the promo must be inside its
        // start and end range extended by that many hours.
        if (Double.compare(getValidWindowHours(), 0.0) == 0) {
            return isPromoActive();
        }
        if (!isWithinPromoWindow(getValidWindowHours())) {
            return false;
        }
        // The popup must also have been shown within the valid window: with valid_window 24, a
        // popup 10 hours ago passes, while one 30 hours ago, or none at all, fails.
        long popupTimeStamp = getPopupTimeStamp();
        return popupTimeStamp != -1 && !((System.currentTimeMillis() / 1000 - popupTimeStamp) / 3600.0f > getValidWindowHours());
    }

    public boolean isPromoActive() {
        // Same ordered-customer gate as shouldShowPromo, but without the force_show exception.
        if (!(AccountManager.getLastOrderNo() == null || AccountManager.getLastOrderNo().isEmpty())) {
            if (isFirstLaunch() || isNewCustomer()) {
                return false;
            }
        }
        return isWithinPromoWindow(0.0d);
    }

    public boolean isWithinPromoWindow(double extraHours) {
        String promoCode = getPromoCode();
        // Without a promo code there is no window.
        if (promoCode == null || promoCode.isEmpty()) {
            return false;
        }
        Date now = new Date();
        String start = this.promoInfo != null ? this.promoInfo.optString("start", null) : null;
        // start and end are parsed as yyyy-MM-dd HH:mm:ss in the device's default time zone; a
        // missing or unparsable value leaves its date null.
        SimpleDateFormat startFormat = start != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) : null;
        Date startDate = null;
        if (startFormat != null) {
            try {
                startDate = startFormat.parse(start);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        String end = this.promoInfo != null ? this.promoInfo.optString("end", null) : null;
        SimpleDateFormat endFormat = end != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()) : null;
        Date endDate = null;
        if (endFormat != null) {
            try {
                endDate = endFormat.parse(end);
            } catch (ParseException e2) {
                e2.printStackTrace();
            }
        }
        // Either null date gives false; both bounds are exclusive because after and before are
        // strict, and extraHours of 1.5 moves the end 5,400,000 ms later.
        if (startDate == null || endDate == null) {
            return false;
        }
        // The end of the window is pushed back by the given number of hours.
        return now.after(startDate) && now.before(new Date(endDate.getTime() + ((long) (extraHours * 3600.0 * 1000.0))));
    }

    public boolean isFirstLaunch() {
        // Here and in isNewCustomer only the integer 1 counts; a missing key or any other value
        // gives false.
        return this.promoInfo != null && this.promoInfo.optInt("first_launch", 0) == 1;
    }

    public boolean isNewCustomer() {
        return this.promoInfo != null && this.promoInfo.optInt("new_customer", 0) == 1;
    }

    public boolean shouldShowDeepLinkPromo() {
        boolean isPromoActive = isPromoActive();
        if (isPromoActive && !hasShownPromo() && !hasAppliedPromo() && !registerInProgress) {
            // Beyond the usual gates, only a promo whose po_type is 1001 qualifies; a missing
            // po_type reads as -1 and fails.
            int poType = this.promoInfo != null ? this.promoInfo.optInt("po_type", -1) : -1;
            if (poType == 1001) {
                return true;
            }
        }
        return false;
    }

    public boolean shouldAutoShowPromo() {
        boolean isMcpoVariantB = isMcpoVariantB();
        // Only users in variant B of mcpo_2001 can get an automatic overlay.
        if (isMcpoVariantB) {
            boolean deepLinkOverlayPending = false;
            // A deeplink overlay that should open, is valid and is not already active takes
            // precedence and blocks the automatic one.
            if (DeepLinkManager.sharedController().shouldOpenOverlay()) {
                boolean hasValidOverlay = DeepLinkManager.sharedController().hasValidOverlay();
                deepLinkOverlayPending = !DeepLinkManager.isOverlayActive() && hasValidOverlay;
            }
            // The user also needs either no active deeplink promo and no unapplied promo code, or
            // isToDeepLink true, plus shouldShowPromo, an unapplied promo and no registration in
            // progress.
            boolean eligible = !deepLinkOverlayPending
                    && ((!DeepLinkManager.sharedController().hasActivePromo() && !PromoCodeController.sharedController().hasUnappliedPromo())
                            || DeepLinkManager.sharedController().isToDeepLink())
                    && shouldShowPromo() && !hasAppliedPromo() && !registerInProgress;
            // The automatic overlay is only for first-launch or new-customer promos, never while
            // one is showing, and only up to two calendar days after the popup day: shown on day
            // 0, it can recur on days 0, 1 and 2. With no popup recorded, getDaysSincePopup
            // returns 3 and this fails.
            if (eligible && (isFirstLaunch() || isNewCustomer()) && !isOverlayShowing && getDaysSincePopup() <= 2) {
                return true;
            }
        }
        return false;
    }

    public void savePromoInfo(JSONObject response) {
        try {
            // isNull is true for a missing key as well as for JSON null, so both give null info
            // and clear the cache below.
            JSONObject newInfo = response.isNull("promo_overlay_info") ? null : response.getJSONObject("promo_overlay_info");
            String newPromoCode = newInfo != null ? newInfo.optString("promo") : null;
            // While a first-launch promo is still showable and not applied, an incoming
            // new-customer promo is ignored and the current one kept, with nothing saved.
            if (!(newInfo == null || !isFirstLaunch() || !shouldShowPromo() || hasAppliedPromo())) {
                if (newInfo.optInt("new_customer", 0) == 1) {
                    return;
                }
            }
            // An empty or missing promo code removes the cached info from memory and from storage.
            if (newPromoCode == null || newPromoCode.isEmpty()) {
                PreferenceStore.instance().remove("promo_overlay_info");
                this.promoInfo = null;
                return;
            }
            // The old promo and reset codes are read before promoInfo is replaced.
            String promoCode = getPromoCode();
            String oldResetCode;
            if (this.promoInfo == null || this.promoInfo.isNull("reset_code")) {
                oldResetCode = null;
            } else {
                oldResetCode = this.promoInfo.optString("reset_code", null);
            }
            String newResetCode;
            if (newInfo == null || newInfo.isNull("reset_code")) {
                newResetCode = null;
            } else {
                newResetCode = newInfo.optString("reset_code", null);
            }
            this.promoInfo = newInfo;
            // newInfo is non-null here because a non-empty promo code required it; the new info is
            // persisted even when it turns out to be the same promo.
            PreferenceStore.instance().putString("promo_overlay_info", newInfo.toString());
            // The rest runs only for a new promo: no previous code, a different code, or a new
            // non-empty reset code. Old A/r1 with new A/r2 counts as new, while new A without a
            // reset code returns here and keeps the shown and applied flags.
            if (promoCode == null || !promoCode.equals(newPromoCode) || (!TextUtils.isEmpty(newResetCode) && !newResetCode.equals(oldResetCode))) {
                // A to_deeplink value is applied as a promo code prefixed with to_deeplink_.
                if (!TextUtils.isEmpty(this.promoInfo != null ? this.promoInfo.optString("to_deeplink", null) : null)) {
                    DeepLinkManager sharedController = DeepLinkManager.sharedController();
                    StringBuilder builder = new StringBuilder().append("to_deeplink_");
                    builder.append(this.promoInfo != null ? this.promoInfo.optString("to_deeplink", null) : null);
                    sharedController.applyPromoCode(builder.toString());
                }
            } else {
                return;
            }
            // The server ts, the local time in seconds and the milliseconds since launch are
            // stored together, so getSecondsSinceRequest can derive the clock offset.
            PreferenceStore.instance().putLong(response.optLong("ts", -1), "request_time_stamp");
            PreferenceStore.instance().putLong(System.currentTimeMillis() / 1000, "request_time_stamp_local");
            PreferenceStore.instance().putLong(System.currentTimeMillis() - BaseApplication.launchTimeMillis, "request_time_stamp_local_ms");
            // A new promo starts as not shown and not applied, which also removes the popup
            // timestamp.
            setPromoPopupShown(false);
            setPromoApplied(false);
            // force_show also clears registerInProgress, lifting the gates that wait on it.
            if (getInstance().promoInfo != null && JsonUtil.optBoolean(getInstance().promoInfo, "force_show", false)) {
                registerInProgress = false;
            }
            if (!this.promoInfo.isNull("firstexp2_ab_result")) {
                AnalyticsEvents.setUserProperty("ABTest.first_po_exp2_2022", this.promoInfo.optString("firstexp2_ab_result"));
            }
            // The drawer value is URL-decoded only for matching, and the undecoded value is saved;
            // a failed decode keeps the raw value. The first marker found wins, in the order
            // magnet, canvas, mask, nordevio, garlevel, and anything else is saved as a dynamic
            // upsell; garlevel only sets a flag.
            if (!TextUtils.isEmpty(getDrawerText())) {
                String drawerUrl = getDrawerText();
                try {
                    drawerUrl = URLDecoder.decode(drawerUrl, "UTF-8");
                } catch (Exception e) {
                }
                if (drawerUrl.contains("pcu=magnet")) {
                    PreferenceStore.instance().putBoolean("magnet_notice", true);
                    UpsellManager.getInstance().saveUpsellData(ProductType.MAGNET, getDrawerText());
                } else if (drawerUrl.contains("pcu=canvas")) {
                    PreferenceStore.instance().putBoolean("canvas_notice", true);
                    UpsellManager.getInstance().saveUpsellData(ProductType.CANVAS_SHIP, getDrawerText());
                } else if (drawerUrl.contains("pcu=mask")) {
                    PreferenceStore.instance().putBoolean("mask_notice", true);
                    UpsellManager.getInstance().saveUpsellData(ProductType.MASK, getDrawerText());
                } else if (drawerUrl.contains("pcu=nordevio")) {
                    PreferenceStore.instance().putBoolean("nordevio_notice", true);
                    UpsellManager.getInstance().saveUpsellData(ProductType.NORDEVIO, getDrawerText());
                } else if (drawerUrl.contains("garlevel")) {
                    UpsellManager.getInstance().getClass();
                    PreferenceStore.instance().putBoolean("show_my_deals_from_deeplink", true);
                } else {
                    UpsellManager.getInstance().saveUpsellData(ProductType.DYNAMIC, getDrawerText());
                }
            }
            // The segment and the gate results computed from the new info are recorded in the
            // overlay log.
            PromoOverlayLogger.CustomerType customerType = isFirstLaunch() ? PromoOverlayLogger.CustomerType.FIRST_LAUNCH : isNewCustomer() ? PromoOverlayLogger.CustomerType.NEW_CUSTOMER : PromoOverlayLogger.CustomerType.RETURN_CUSTOMER;
            PageSetup.setUserAttributes();
            PromoOverlayLogger.getInstance().recordLog(false, getRequestTimeStamp(), getSecondsSinceRequest(), getValidWindowHours(), getPromoCode(), customerType, 0, this.promoInfo, isPromoActive(), shouldShowPromo(), hasShownPromo(), hasAppliedPromo(), registerInProgress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void broadcastPromoSuccess() {
        Intent intent = new Intent();
        intent.setAction("action.get.promooverlay.success");
        // The success broadcast stays within the app's own process.
        LocalBroadcastManager.getInstance(this.app).sendBroadcast(intent);
    }

    /**
     * Value published through overlayState; equals and hashCode both use only showing and
     * customerType.
     */
    public static final class PromoState {
        public boolean showing;
        public PromoOverlayLogger.CustomerType customerType;

        public PromoState(boolean showing, PromoOverlayLogger.CustomerType customerType) {
            this.showing = showing;
            this.customerType = customerType;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o != null && PromoState.class == o.getClass()) {
                PromoState other = (PromoState) o;
                return showing == other.showing && customerType == other.customerType;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return Objects.hash(showing, customerType);
        }
    }
}
