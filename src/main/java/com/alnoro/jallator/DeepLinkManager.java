/*
 * Turns incoming deep-link URLs into query parameters and records the result as DeepLinkItem
 * entries plus promo, overlay, referral, invite, upsell and UTM values, keeps them in
 * PreferenceStore, and later opens the screen or upsell flow they select. The lazily created
 * sharedController instance restores its list and most fields from preferences in its constructor;
 * handleDeepLink fills them from a new URL and calls saveDeepLinks. executeDeepLink calls
 * handleDeepLink itself and goes on only when it returns true, trying the pcuType/upsellData
 * workflow first and the jump-type routing second. The active link is the first list item whose
 * applied flag is false, and the jump type, URL, products and source getters all read it through
 * getActiveDeepLink. Promo, overlay and UTM values each carry their own expiry, stored as epoch
 * milliseconds under separate keys. handleJallaTorUrl and handleRewardsAction serve a second path
 * that starts from rewards pages and a fixed custom URL scheme.
 */
package com.alnoro.jallator;

import app.ui.SpecialEffectsUtils;

import account.ApiUrls;
import account.RemoteConfig;
import account.AccountManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.garlevel.GarleVelHelper;

import com.alnoro.jallator.workflow.pages.account.OrderHistoryActivity;
import com.alnoro.jallator.workflow.pages.account.SigninActivity;
import com.alnoro.jallator.workflow.pages.home.StartActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsDetailPageActivity;
import com.alnoro.jallator.workflow.pages.rewards.RewardsManager;
import com.alnoro.jallator.workflow.pages.upsell.LoadingActivity;
import com.alnoro.jallator.workflow.pages.upsell.UpsellManager;
import com.zalrolix.common.MDCart;
import com.zalrolix.common.MDResourceHelper;
import com.zalrolix.fpuk.R;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import app.common.MarketCollectTracker;
import app.common.PreferenceStore;

import app.core.PromoOverlayManager;
import app.core.MergeApiRequester;
import app.core.ApiClient;
import app.core.CartUploader;

import app.upsell4.UpsellWorkflow;
import app.upsell4.ProductType;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.log.AnalyticsEvents;
import app.log.Logger;

import app.analytics.tracking.StartPageRedirect;
import app.analytics.tracking.ActivityControllerCallback;
import app.analytics.tracking.RewardsDetailCallback;
import app.analytics.tracking.DeepLinkHelper;
import app.analytics.tracking.DeeplinkDetectedCallback;
import app.analytics.tracking.DeeplinkOpenTimeCallback;

import app.upsell2.GarleVelUpsellController;

import app.display.ScreenUtils;

import solnovik.McActivityRepository;

import app.launch.LinkUtils;


import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.alnoro.wrenda.commonlibrary.tools.network.WebUtils;

/**
 * Static members read and write PreferenceStore keys directly, while instance fields hold the
 * in-memory deep-link state. Instance methods such as executeDeepLink mix this and
 * sharedController(), so they behave consistently only when called on the shared instance.
 */
public final class DeepLinkManager {

    /**
     * Priority list for ad partners, indexed in handleDeepLink to decide whether a new UTM may
     * replace the stored one: the new partner's index must be greater than or equal to the stored
     * partner's. For example, a stored "Appsflyer" (index 3) blocks a later "empty" link (index
     * 0), while "Facebook" (index 5) replaces anything. A stored name missing from the list gives
     * indexOf -1, so any new partner wins.
     */
    final static public    List<String> adPartnerOrder = Arrays.asList("empty","Branch", "Branch_Facebook", "Appsflyer", "AppsFlyer_Facebook", "Facebook");

    /**
     * Jump codes are stored in DeepLinkItem.jumpType and written to preferences as plain ints
     * under PROMO_TYPE_KEY, so changing a value changes the meaning of items already saved on a
     * device.
     */
    public    static int JUMP_DEFAULT = 1;
    public    static int JUMP_ORDER_HISTORY = 2;
    public    static int JUMP_SIGNUP = 3;
    public    static int JUMP_SIGNIN = 4;
    public    static int JUMP_SHOPPING_CART = 5;
    public    static int JUMP_INVITE = 6;
    public    static int JUMP_CONTACT_US = 7;
    /**
     * Set by the overlay_url and override_newuser parameters; executeDeepLink has no routing
     * branch for this code or for JUMP_DEFAULT, so such links open no screen there.
     */
    public    static int JUMP_OVERLAY = 8;
    public    static int JUMP_GARLEVEL = 9;
    public    static int JUMP_BONUS_PRINTS = 10;
    public    static int JUMP_ACCOUNT_SETTINGS = 11;
    public    static int JUMP_SELECT_PHOTO = 12;

    /**
     * PROMO_DATA_KEY holds the whole serialized item array; PROMO_URL_KEY, PROMO_TYPE_KEY and
     * PROMO_APPLIED_KEY are field names inside each item's JSON object, and PROMO_BODY_KEY is the
     * preference key for the promo code. These strings name data already stored, so their exact
     * spelling must stay as it is.
     */
    public    static String PROMO_DATA_KEY = "kDeepLink_PromoCode_Data";
    public    static String PROMO_URL_KEY = "kDeepLink_PromoCode_Url";
    public    static String PROMO_TYPE_KEY = "kDeepLink_PromoCode_Type";
    public    static String PROMO_BODY_KEY = "kDeepLink_PromoCode_Body";
    public    static String PROMO_APPLIED_KEY = "kDeelLink_PromoCode_Applied";

    /**
     * REFERRAL_KEY and OVERLAY_URL_KEY are preference keys, while OVERRIDE_NEW_USER_KEY and
     * USER_SOURCE_KEY are only field names inside each saved item.
     */
    public    static String REFERRAL_KEY = "kDeepLink_Referral";
    public    static String OVERLAY_URL_KEY = "kDeelLink_Overlay_Url";
    public    static String OVERRIDE_NEW_USER_KEY = "kDeelLink_OverrideNewUser";
    public    static String USER_SOURCE_KEY = "kDeelLink_User_Source";

    /**
     * Written both by the "friend" parameter in handleDeepLink and by saveDeepLinks, and removed
     * by clearInviteData.
     */
    public    static String INVITE_CODE_KEY = "kDeelLink_Invite_Code";
    public    static String INVITE_URL_KEY = "kDeelLink_Invite_URL";

    /**
     * Field names inside each serialized DeepLinkItem; SKU_KEY is also reused as an intent extra
     * and bundle key when the GarleVel jump starts LoadingActivity.
     */
    public    static String JUMPED_KEY = "kDeelLink_Jumped";
    public    static String BIRTHDAY_KEY = "kDeepLink_Birthday";
    public    static String FROM_KEY = "kDeelLink_From";
    public    static String APP_KEY = "kDeelLink_App";
    public    static String PERSONA_KEY = "kDeepLinkQuinn";
    public    static String PC_PROMO_KEY = "kDeepLinkPC";
    public    static String PRODUCTS_KEY = "kDeelLink_Products";
    public    static String SKU_KEY = "kDeepLink_Sku";
    public    static String NEED_LOGIN_KEY = "kDeelLink_need_login";
    public    static String MIN_VERSION_KEY = "kDeelLink_supportAppMinVersion";
    public    static String SOURCE_KEY = "kDeelLink_Source";

    /**
     * Set to true by handleDeepLink for the canvas-style keys when their value is new_user or
     * returning_user; nothing in this class sets it back to false.
     */
    public static boolean mcribCanvasPending = false;

    /**
     * Created on the first sharedController() call, so preferences are read at that moment and
     * later direct preference writes do not refresh it.
     */
    public static DeepLinkManager sharedInstance = null;

    /**
     * referralCode, promoCode and overlayUrl mirror preference values; promoCode is the raw value,
     * and getPromoCode applies the expiry check. pcuType comes from the "pcu" parameter and
     * upsellData is built in handleDeepLink; executeDeepLink sets both to null once it launches
     * their workflow.
     */
    public      String  referralCode = "";
    public      String  promoCode;
    public      String  pcuType = "";
    public      String  overlayUrl;
    public      JSONObject upsellData;

    /**
     * Raw list of DeepLinkItem; handleDeepLink and applyPromoCode each replace it with a fresh
     * one-item list rather than appending, while the constructor may restore several items.
     */
    public      ArrayList   deepLinkList = new ArrayList();

    public String inviteCode = "";
    public String inviteUrl = "";
    /**
     * Only ever assigned in this class, reset to "" by clearDeepLinkState.
     */
    public String deepLinkUrl;

    /**
     * Restores state in this order: referral, promo and overlay fields first, then the item array.
     * The list is installed only after the whole array parses, so a failing entry leaves the
     * initial empty list while the fields read earlier keep their values.
     */
    public DeepLinkManager() {
        try {
            PreferenceStore.instance().getLong(0L, "last_branch_click_timestamp");
            PreferenceStore.instance().getString("last_branch_partner", "");
            referralCode = PreferenceStore.instance().getString(REFERRAL_KEY, "");
            promoCode = PreferenceStore.instance().getString(PROMO_BODY_KEY, "");
            overlayUrl = PreferenceStore.instance().getString(OVERLAY_URL_KEY, "");
            // A null default makes a missing key skip the whole item restore, including the invite
            // fields below.
            String saved = PreferenceStore.instance().getString(PROMO_DATA_KEY, null);
            if (saved != null && !saved.isEmpty()) {
                ArrayList list = new ArrayList();
                JSONArray array = new JSONArray(saved);
                for (int i = 0; i < array.length(); i++) {
                    DeepLinkItem item = new DeepLinkItem();
                    // A non-object array entry throws ClassCastException here; the outer catch
                    // then abandons the rest of the restore.
                    JSONObject jsonObj = (JSONObject) array.get(i);
                    item.url = jsonObj.optString(PROMO_URL_KEY);
                    // Missing type falls back to JUMP_DEFAULT (1); an item saved with jumpType 0,
                    // as built by applyPromoCode, comes back as 0.
                    item.jumpType = jsonObj.optInt(PROMO_TYPE_KEY, JUMP_DEFAULT);
                    item.applied = jsonObj.optBoolean(PROMO_APPLIED_KEY);
                    item.overrideNewUser = jsonObj.optBoolean(OVERRIDE_NEW_USER_KEY);
                    item.userSource = jsonObj.optString(USER_SOURCE_KEY);
                    item.jumped = jsonObj.optBoolean(JUMPED_KEY);
                    item.birthday = jsonObj.optBoolean(BIRTHDAY_KEY);
                    item.fromSource = jsonObj.optString(FROM_KEY);
                    item.appName = jsonObj.optString(APP_KEY);
                    item.products = jsonObj.optString(PRODUCTS_KEY);
                    item.sku = jsonObj.optString(SKU_KEY);
                    item.minVersion = jsonObj.optString(MIN_VERSION_KEY);
                    item.sourceName = jsonObj.optString(SOURCE_KEY);
                    // These keys go through JsonUtil.optBoolean with explicit defaults; needLogin
                    // defaults to true to match the field default in DeepLinkItem, so older saved
                    // items without the key still require sign-in for GarleVel links.
                    item.personaFlag = JsonUtil.optBoolean(jsonObj, PERSONA_KEY, false);
                    item.needLogin = JsonUtil.optBoolean(jsonObj, NEED_LOGIN_KEY, true);
                    item.pcPromo = JsonUtil.optBoolean(jsonObj, PC_PROMO_KEY, false);
                    item.showRetroTips = JsonUtil.optBoolean(jsonObj, "kDeepLink_ShowRetroTips", false);

                    // Fall back to the values of a pending deep link.
                    if (!item.applied) {
                        // The stored PROMO_BODY_KEY value wins; only when it is empty does the
                        // first unapplied item carrying a promo body fill it. For example, stored
                        // "" and items [applied "A", unapplied "B", unapplied "C"] give promoCode
                        // "B".
                        if (TextUtils.isEmpty(promoCode)) {
                            promoCode = jsonObj.optString(PROMO_BODY_KEY);
                        }

                        if (TextUtils.isEmpty(overlayUrl)) {
                            overlayUrl = jsonObj.optString(OVERLAY_URL_KEY);
                        }
                    }
                    list.add(item);
                }

                // Invite values are restored only when a saved item array exists, so without one
                // they keep their "" defaults until getInviteCode or getInviteUrl reread
                // preferences.
                inviteCode = PreferenceStore.instance().getString(INVITE_CODE_KEY, "");
                inviteUrl = PreferenceStore.instance().getString(INVITE_URL_KEY, "");
                deepLinkList = list;

                // Must run after deepLinkList is assigned, because getActiveDeepLink scans that
                // field.
                DeepLinkItem activeItem = getActiveDeepLink();
                // Reselects the active link's URL as the GarleVel cart id when its sourceName is
                // "APPSFLYER", restoring the selection that handleDeepLink makes for media source
                // 5.
                if (activeItem != null && Objects.equals(activeItem.sourceName, "APPSFLYER")) {
                    GarleVelHelper.getInstance().setSelectedCartId(activeItem.url);
                }
            }
        } catch (Exception e) {
            // Any parse failure ends the restore here and only prints the trace; no field is
            // reset.
            e.printStackTrace();
        }
    }

    /**
     * Removing last_ad_partner as well as the UTM value means the next UTM-bearing link is saved
     * regardless of adPartnerOrder. The "initiate_utm" key is not touched.
     */
    public static void clearUtmData() {
        PreferenceStore.instance().remove("utm");
        PreferenceStore.instance().remove("utm_expiry");
        PreferenceStore.instance().remove("last_branch_click_timestamp");
        PreferenceStore.instance().remove("last_branch_partner");
        PreferenceStore.instance().remove("last_ad_partner");
    }

    /**
     * Appends an object {"url": url} to the JSON array under "lauchedoverlayurl_history", the same
     * key hasLaunchedOverlay reads. There is no check for an existing entry, since
     * hasLaunchedOverlay only needs one match.
     */
    public static void saveLaunchedOverlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.e("a", "saveLaunchedOverlayUrl--->url==null!");
            return;
        }

        try {
            String saved = PreferenceStore.instance().getString("lauchedoverlayurl_history", null);
            JSONArray array = null;
            // Missing or empty history starts a new array; text that fails to parse throws, and
            // the catch below leaves the saved history unchanged.
            if (saved != null && !saved.isEmpty()) {
                array = new JSONArray(saved);
            } else {
                array = new JSONArray();
            }

            // Create new url.
            JSONObject obj = new JSONObject();
            obj.put("url", url);
            array.put(obj);

            // Ready to save.
            PreferenceStore.instance().putString("lauchedoverlayurl_history", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses how to leave a rewards page by entry point. From the drawer, a StartActivity shows
     * rewards in place and any other activity finishes with result 1. From the order summary, it
     * records a cart change, resets the cart action and returns to StartActivity with CLEAR_TOP.
     * From a deep link, it finishes with result 1. Any other entry point does nothing.
     */
    public static void handleRewardsAction(RewardsDetailPageActivity activity, RewardsManager.RewardsEntryPoint entryPoint) {
        if (entryPoint == RewardsManager.RewardsEntryPoint.DRAWER) {
            // Widening to Object lets the instanceof test and cast compile even though the
            // declared type is not known to be related to StartActivity.
            if ((Object) activity instanceof StartActivity) {
                StartActivity startActivity = (StartActivity) (Object) activity;
                startActivity.showRewards();
            } else {
                activity.setResult(1);
                activity.finish();
            }
        } else if (entryPoint == RewardsManager.RewardsEntryPoint.ORDER_SUMMARY) {
            MarketCollectTracker.getInstance().saveCartChange(Cart.getInstance().cartGuid, 7);
            // The cart change is recorded before handleCartAction runs, so the tracker sees the
            // current cart guid.
            PurpleRainApp.getLastInstance().handleCartAction(2);
            Intent intent = new Intent(activity, StartActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // CLEAR_TOP reuses an existing StartActivity in the back stack and removes the
            // activities above it, instead of stacking a second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
            activity.finish();
        } else if (entryPoint == RewardsManager.RewardsEntryPoint.DEEP_LINK) {
            activity.setResult(1);
            activity.finish();
        }
    }

    /**
     * When the current screen is already StartActivity, account settings open in place with no new
     * activity; otherwise StartActivity is started with JUMP_TO_PAGE set to 1 and any activities
     * above it cleared.
     */
    public static void openStartPage(DeepLinkManager manager, Activity activity) {
        // Open Start page
        if (activity instanceof StartActivity) {
            StartActivity startActivity = (StartActivity) activity;
            startActivity.showAccountSettings();
        } else {
            Intent intent = new Intent(activity, StartActivity.class);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("JUMP_TO_PAGE", 1);
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Returns the stored UTM string only while both it and utm_expiry exist and the current time
     * is not after the expiry; otherwise it returns null. For example, an expiry saved three days
     * after a click returns the UTM for three days and null afterwards. Expired values stay stored
     * until clearUtmData or a newer link replaces them.
     */
    public static String getValidUtm() {
        String utm = null;
        long utmExpiredTime = PreferenceStore.instance().getLong(-1, "utm_expiry");
        String utmStr = PreferenceStore.instance().getString("utm", null);
        if (utmExpiredTime != -1 && !TextUtils.isEmpty(utmStr)) {
            Date date1 = Calendar.getInstance().getTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(utmExpiredTime);
            Date date2 = cal.getTime();

            // An expiry equal to the current instant is not "after", so it still counts as valid.
            if (date1.after(date2)) // out dated.
            {

            } else {
                utm = utmStr;
            }
        }
        return utm;
    }

    @NonNull
    public static String getCombineUrl(String url, JSONObject obj) {
        StringBuffer stringBuffer = new StringBuffer();
        if (!TextUtils.isEmpty(url)) {
            stringBuffer.append(url);
        }

        if (obj != null && obj.length() > 0) {
            // Parameter order follows the JSONObject's key iteration, not the insertion order the
            // caller used.
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = obj.optString(key);
                if (!TextUtils.isEmpty(value)) {
                    // If encoding throws, the raw value is appended instead.
                    String encodeKey = value;
                    try {
                        encodeKey = URLEncoder.encode(value, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (key.equals("kDeepLinkUrl") || key.equals("af_dp")) {

                    } else {
                        if (stringBuffer.indexOf("?") >= 0) {
                            stringBuffer.append(String.format("&%1$s=%2$s", key, encodeKey));
                        } else {
                            stringBuffer.append(String.format("?%1$s=%2$s", key, encodeKey));
                        }
                    }

                    try {
                        URLDecoder.decode(value, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return stringBuffer.toString();
    }

    /**
     * Returns the first UTM ever saved: handleDeepLink writes it only when the key is absent, and
     * clearUtmData leaves it in place.
     */
    public static String getInitiateUtm() {
        return PreferenceStore.instance().getString("initiate_utm", null);
    }

    /**
     * Checks the launch history written by saveLaunchedOverlayUrl for a case-insensitive URL
     * match. A missing history, history that fails to parse, or a non-object entry (the cast below
     * throws into the catch) all give false.
     */
    public static boolean hasLaunchedOverlay(String url) {
        if (TextUtils.isEmpty(url)) {
            Logger.e("a", "isLaunchedOverlayExisted--->url==null!");
            return false;
        }

        try {
            boolean res = false;
            String saved = PreferenceStore.instance().getString("lauchedoverlayurl_history", null);
            if (saved == null || saved.isEmpty()) {
                return false;
            }

            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.opt(i);
                if (obj != null) {
                    String sUrl = obj.optString("url");
                    if (!TextUtils.isEmpty(sUrl) && sUrl.equalsIgnoreCase(url)) {
                        res = true;
                        break;
                    }
                }
            }

            return res;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * The constructor reads preferences, so the first call does that work and every later call
     * returns the same instance.
     */
    public static DeepLinkManager sharedController() {
        if (null == sharedInstance) {
            sharedInstance = new DeepLinkManager();
        }

        return sharedInstance;
    }

    /**
     * Returns true when no overlay_expiry is stored (-1) or when the current time is past it, and
     * false only while a stored expiry is still ahead. For example, an expiry written two days
     * ahead gives false for two days and true after that. hasValidOverlay treats true as the
     * signal to clear the overlay.
     */
    public static boolean isOverlayActive() {
        long expired = PreferenceStore.instance().getLong(-1, "overlay_expiry");

        if (expired == -1) {
            return true;
        }

        Date date1 = Calendar.getInstance().getTime();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(expired);
        Date date2 = cal.getTime();

        if (date1.after(date2)) // out dated.
        {
            return true;
        } else { // Not out dated.

        }

        return false;
    }

    public static HashMap<String, String> urlGetParameters(String url) {
        HashMap<String, String> params = new HashMap<String, String>();

        if (TextUtils.isEmpty(url)) {
            return params;
        }

        String[] urlParts = url.split("\\?");

        int idxParams = urlParts.length - 1;
        String[] tokens = urlParts[idxParams].split("&");
        for (int i = 0; i < tokens.length; i++) {
            String[] keyValue = tokens[i].split("=");
            if (keyValue.length == 2) {
                String key = keyValue[0];
                String value = null;
                try {
                    value = URLDecoder.decode(keyValue[1], "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                    value = keyValue[1];
                }

                params.put(key, value);
            }
        }

        return params;
    }

    /**
     * Treats promo_expiry as a number of hours from now and stores the result as epoch
     * milliseconds. For example, "24" stores the current time plus 24 hours, and "-1" stores a
     * time already passed, so the promo is expired at once. A missing, non-numeric or non-String
     * value removes the key, which makes getPromoCode treat the promo as never expiring.
     */
    public static void savePromoExpiry(HashMap params) {
        Calendar cal = Calendar.getInstance();

        try {
            if (params.containsKey("promo_expiry")) {
                try {
                    int addHours = Integer.parseInt((String) (params.get("promo_expiry")));
                    cal.add(Calendar.HOUR, addHours);
                    Date targetDate = cal.getTime();
                    PreferenceStore.instance().putLong(targetDate.getTime(), "promo_expiry");
                } catch (Exception e) {
                    e.printStackTrace();
                    PreferenceStore.instance().remove("promo_expiry");
                }

            } else {
                PreferenceStore.instance().remove("promo_expiry");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both the fields and the stored copies, since getInviteCode and getInviteUrl reread
     * preferences and would otherwise bring the old values back.
     */
    public void clearInviteData() {
        inviteCode = "";
        inviteUrl = "";
        PreferenceStore.instance().remove(DeepLinkManager.INVITE_CODE_KEY);
        PreferenceStore.instance().remove(DeepLinkManager.INVITE_URL_KEY);
    }

    /**
     * Serializes every item with the same keys the constructor reads back; jumpParam is not
     * written, so a restored item has a null jumpParam.
     */
    public void saveDeepLinks() {
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < deepLinkList.size(); i++) {
                DeepLinkItem item = (DeepLinkItem) deepLinkList.get(i);
                JSONObject jsonObj = new JSONObject();
                jsonObj.put(PROMO_URL_KEY, item.url);
                jsonObj.put(PROMO_TYPE_KEY, item.jumpType);
                jsonObj.put(PROMO_APPLIED_KEY, item.applied);
                jsonObj.put(OVERRIDE_NEW_USER_KEY, item.overrideNewUser);
                jsonObj.put(USER_SOURCE_KEY, item.userSource);
                jsonObj.put(JUMPED_KEY, item.jumped);
                jsonObj.put(BIRTHDAY_KEY, item.birthday);
                jsonObj.put(FROM_KEY, item.fromSource);
                jsonObj.put(APP_KEY, item.appName);
                jsonObj.put(PERSONA_KEY, item.personaFlag);
                jsonObj.put(PC_PROMO_KEY, item.pcPromo);
                jsonObj.put("kDeepLink_ShowRetroTips", item.showRetroTips);
                jsonObj.put(NEED_LOGIN_KEY, item.needLogin);
                jsonObj.put(PRODUCTS_KEY, item.products);
                jsonObj.put(SKU_KEY, item.sku);
                jsonObj.put(MIN_VERSION_KEY, item.minVersion);
                jsonObj.put(SOURCE_KEY, item.sourceName);
                array.put(jsonObj);
            }

            String res = array.toString();
            PreferenceStore.instance().putString(PROMO_DATA_KEY, res);

            // Only non-empty values are written, so setting one of these fields to "" or null does
            // not remove an older stored value; removal goes through clearDeepLinkState,
            // expireAllDeepLinks or clearInviteData.
            if (!TextUtils.isEmpty(referralCode)) {
                PreferenceStore.instance().putString(REFERRAL_KEY, referralCode);
            }

            if (!TextUtils.isEmpty(inviteCode)) {
                PreferenceStore.instance().putString(INVITE_CODE_KEY, inviteCode);
            }

            if (!TextUtils.isEmpty(inviteUrl)) {
                PreferenceStore.instance().putString(INVITE_URL_KEY, inviteUrl);
            }

            if (!TextUtils.isEmpty(promoCode)) {
                PreferenceStore.instance().putString(DeepLinkManager.PROMO_BODY_KEY, promoCode);
            }

            if (!TextUtils.isEmpty(overlayUrl)) {
                PreferenceStore.instance().putString(DeepLinkManager.OVERLAY_URL_KEY, overlayUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks every item as applied so getActiveDeepLink returns null, and drops UTM, promo and
     * overlay values. The applied flags change in memory only and reach preferences the next time
     * saveDeepLinks runs; promo_expiry and referral data are left as they are.
     */
    public void expireAllDeepLinks() {
        for (int i = 0; deepLinkList != null && i < deepLinkList.size(); i++) {
            ((DeepLinkItem) deepLinkList.get(i)).applied = true;
        }

        clearUtmData();

        // promo code
        promoCode = null;
        PreferenceStore.instance().remove(DeepLinkManager.PROMO_BODY_KEY);

        // Overlay
        PreferenceStore.instance().remove(DeepLinkManager.OVERLAY_URL_KEY);
        PreferenceStore.instance().remove("overlay_expiry");
        overlayUrl = null;

        GarleVelHelper.getInstance().setSelectedCartId(null);
    }

    /**
     * Does nothing while a non-expired promo exists. Otherwise it replaces the whole list with one
     * blank unapplied item (url null, jumpType 0) and persists the new promo; a null or empty
     * promo sets the field but leaves any stored promo body in place.
     */
    public void applyPromoCode(String promo) {
        if (hasActivePromo()) {
            Logger.d("PO_DEEPLINK", "Unapplied-" + getPromoCode());
            return;
        }

        DeepLinkItem item = new DeepLinkItem();
        promoCode = promo;
        item.applied = false;
        ArrayList list = new ArrayList();
        list.add(item);
        deepLinkList = list;
        saveDeepLinks();

        Logger.d("PO_DEEPLINK", "Applied-" + promo);
    }

    /**
     * Returns JUMP_DEFAULT when there is no active item; an item built by applyPromoCode reports
     * 0.
     */
    public int getJumpType() {
        int res = JUMP_DEFAULT;
        DeepLinkItem item = getActiveDeepLink();
        if (item != null) {
            res = item.jumpType;
        }

        return res;
    }

    /**
     * Returns "" when there is no active item, but null when the active item has no URL, as with
     * an item created by applyPromoCode.
     */
    public String getCurrentDeepLinkUrl() {
        String res = "";
        DeepLinkItem item = getActiveDeepLink();
        if (item != null) {
            res = item.url;
        }

        return res;
    }

    /**
     * The stored value is the source of truth: each call overwrites the field from preferences, or
     * with "" when the key is absent.
     */
    public String getInviteCode() {
        if (PreferenceStore.instance().hasKey(DeepLinkManager.INVITE_CODE_KEY)) {
            inviteCode = PreferenceStore.instance().getString(DeepLinkManager.INVITE_CODE_KEY, "");
        } else {
            inviteCode = "";
        }

        return inviteCode;
    }

    public String getInviteUrl() {
        if (PreferenceStore.instance().hasKey(DeepLinkManager.INVITE_URL_KEY)) {
            inviteUrl = PreferenceStore.instance().getString(DeepLinkManager.INVITE_URL_KEY, "");
        } else {
            inviteUrl = "";
        }

        return inviteUrl;
    }

    /**
     * Returns the first unapplied item in list order, or null when the list is empty or every item
     * is applied.
     */
    public DeepLinkItem getActiveDeepLink() {
        DeepLinkItem res = null;

        for (int i = 0; i < deepLinkList.size(); i++) {
            DeepLinkItem item = (DeepLinkItem) deepLinkList.get(i);
            if (!item.applied) {
                res = item;
                break;
            }
        }

        return res;
    }

    /**
     * Returns the raw "products" parameter text of the active link, or null when there is no
     * active item or the link had none.
     */
    public String getProductsParam() {
        String res = null;
        DeepLinkItem item = getActiveDeepLink();
        if (item != null) {
            res = item.products;
        }

        return res;
    }

    /**
     * Returns "" once the current time passes promo_expiry; with no expiry stored the promo never
     * expires, and the raw field, which may be null, is returned.
     */
    public String getPromoCode() {
        long expired = PreferenceStore.instance().getLong(-1, "promo_expiry");
        boolean isExpired = false;
        if (expired != -1) {
            Date date1 = Calendar.getInstance().getTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(expired);
            Date date2 = cal.getTime();

            if (date1.after(date2)) // Checkout date is later than valid date, promo code out dated.
            {
                isExpired = true;
            } else { // Not out dated.
                isExpired = false;
            }
        }

        return isExpired ? "" : this.promoCode;
    }

    /**
     * Returns true when at least one recognised parameter was found, and false for a null or empty
     * URL, a URL with no parsable parameters, no recognised keys, or an overlay URL outside the
     * allowed domain. Some keys write fields or preferences as they are read, so those effects
     * remain even when the method later returns false.
     */
    public boolean handleDeepLink(String url, int appsFlyerMediaSource) {
        boolean res = false;
        if (url == null || url.isEmpty()) {
            return res;
        }

        HashMap<String, String> params = urlGetParameters(url);
        JSONObject adsObj = new JSONObject();
        try {
            adsObj.put("DeepLink", url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs before any parsing, so the analytics property is updated even for a URL that yields
        // no parameters.
        AnalyticsEvents.updateLaunchOptionsProperty("Ads", adsObj);

        if (params != null && params.size() != 0) {
            // These locals shadow the fields of the same names; the fields change only near the
            // end, and only with non-empty values.
            String promoCode = null;
            String overlayUrl = null;
            JSONObject upsellData = null;
            boolean handled = false;
            DeepLinkItem item = new DeepLinkItem();
            ArrayList list = new ArrayList();

            item.url = url;
            // A media source of 0 leaves sourceName null.
            if (appsFlyerMediaSource != 0) {
                item.sourceName = SpecialEffectsUtils.getLocationName(appsFlyerMediaSource);
            }
            String adPartnerName = params.get("~advertising_partner_name");
            Iterator<String> keyIterator = params.keySet().iterator();
            // HashMap iteration order is unspecified, so when several keys set the same field, the
            // last one processed wins. For example, overlay_url and jump=signin both set jumpType,
            // and the result depends on map order.
            while (keyIterator.hasNext()) { // Process deeplink data.
                String key = keyIterator.next();
                // Keys are matched case-insensitively, but later lookups such as
                // params.get("campaign") use exact case.
                if (key.compareToIgnoreCase("promo") == 0) {
                    promoCode = params.get(key);
                    item.applied = false;
                    handled = true;

                } else if (key.compareToIgnoreCase("ten_photo_overlay") == 0) {
                    // Only the exact value "1", ignoring case, turns the reminder on; any other
                    // value turns it off.
                    RemoteConfig.setRemind10PhotosDeeplink(params.get(key).equalsIgnoreCase("1"));
                    handled = true;
                } else if (key.compareToIgnoreCase("referral") == 0) {
                    // Written to the field right away and persisted later by saveDeepLinks.
                    this.referralCode = params.get(key);
                    handled = true;
                } else if (key.compareToIgnoreCase("mcrib_canvas") == 0
                        || key.compareToIgnoreCase("deluxe_canvas") == 0
                        || key.compareToIgnoreCase("shamrock_mug") == 0
                        || key.compareToIgnoreCase("mcblanket") == 0
                        || key.compareToIgnoreCase("mcmask") == 0
                        || key.compareToIgnoreCase("mcdreamy") == 0) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        // Only these two values store the link and request merge data of types
                        // "ab" and "activity"; any other value still counts as handled.
                        if (value.equalsIgnoreCase("new_user") || value.equalsIgnoreCase("returning_user")) {
                            // Save the deep link and request the merge data.
                            DeepLinkManager.mcribCanvasPending = true;
                            McActivityRepository.canvasDeepLink = url;
                            PreferenceStore.instance().putString("mcrib_canvas_deeplink", url);

                            ArrayList types = new ArrayList();
                            types.add("ab");
                            types.add("activity");
                            MergeApiRequester.getInstance().requestMergeData(false, false, types, null);
                        }
                    }
                    handled = true;

                } else if (key.compareToIgnoreCase("from") == 0) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        item.fromSource = value;
                    }
                    handled = true;
                } else if (key.compareToIgnoreCase("app") == 0) {
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        item.appName = value;
                    }
                    handled = true;

                } else if (key.compareToIgnoreCase("pcu") == 0) {
                    // pcuType is written straight to the field, so it stays set for
                    // executeDeepLink and for later links that carry no "pcu" key.
                    pcuType = params.get(key);
                    handled = true;

                    if (upsellData == null) {
                        upsellData = new JSONObject();
                    }

                    try {
                        // org.json removes the mapping when the value is null, so a missing
                        // pcu_name parameter leaves no entry.
                        upsellData.put("pcu_name", params.get("pcu_name"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (key.compareToIgnoreCase("products") == 0) {
                    String products = params.get(key);
                    if (!TextUtils.isEmpty(products)) {
                        item.products = products;
                    }
                    JSONArray json = new JSONArray();
                    // The parsed product list becomes upsellData "products", and its first entry
                    // later becomes "default".
                    String[] array = LinkUtils.parseProducts(products);
                    for (String protuct : array) {
                        json.put(protuct);
                    }

                    handled = true;
                    if (upsellData == null) {
                        upsellData = new JSONObject();
                    }

                    try {
                        upsellData.put("products", json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.compareToIgnoreCase("sku") == 0) {
                    String sku = params.get(key);
                    if (!TextUtils.isEmpty(sku)) {
                        item.sku = sku;
                    }
                    handled = true;
                } else if (key.compareToIgnoreCase("banner") == 0) {
                    String banner = params.get(key);
                    try {
                        if (upsellData == null) {
                            upsellData = new JSONObject();
                        }

                        // Drops everything up to and including "{api-domain}" and puts the server
                        // URL in front, so "x{api-domain}/img/a%@.png" becomes urlServer() +
                        // "/img/a%@.png".
                        if (banner.contains("{api-domain}")) {
                            String start = "{api-domain}";
                            int nIndex = banner.indexOf(start) + start.length();
                            String path = banner.substring(nIndex);
                            banner = ApiUrls.urlServer() + path;
                        }

                        if (banner.contains("{platform}")) {
                            banner = banner.replace("{platform}", "android");
                        }

                        // Builds two variants for caching by replacing "%@" with a device-type
                        // suffix: ordinal 0 gives "_ipad" and "_welcome_ipad", ordinal 2 gives
                        // "_aspect_ratio_2" and "_welcome_aspect_ratio_2", and any other ordinal
                        // gives "" and "_welcome". For example, "b%@.png" on ordinal 2 caches
                        // "b_aspect_ratio_2.png" and "b_welcome_aspect_ratio_2.png".
                        if (banner.contains("%@")) {
                            String replace = "";
                            switch (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal()) {
                                case 0:
                                    replace = "_ipad";
                                    break;
                                case 2:
                                    replace = "_aspect_ratio_2";
                                    break;
                                default:
                                    break;
                            }

                            String welcomeReplace = "_welcome";
                            switch (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal()) {
                                case 0:
                                    welcomeReplace = "_welcome_ipad";
                                    break;
                                case 2:
                                    welcomeReplace = ("_welcome" + "_aspect_ratio_2");
                                    break;
                                default:
                                    break;
                            }

                            JSONArray imageList = new JSONArray();

                            String imageUrl = banner.replace("%@", replace);
                            imageList.put(imageUrl);
                            String welcomeImageUrl = banner.replace("%@", welcomeReplace);
                            imageList.put(welcomeImageUrl);

                            MDResourceHelper.getInstance().cacheBannerUrls(imageList);
                        }

                        // The stored banner still contains "%@"; only the cached copies have the
                        // suffix filled in.
                        upsellData.put("banner", banner);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = true;
                } else if (key.compareToIgnoreCase("background") == 0) {
                    String background = params.get(key);

                    try {
                        if (upsellData == null) {
                            upsellData = new JSONObject();
                        }

                        // Unlike the banner, the stored background has "%@" replaced with the same
                        // device suffix, so "bg%@.jpg" on ordinal 0 is saved as "bg_ipad.jpg".
                        if (background.contains("%@")) {
                            String replace = "";
                            switch (ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal()) {
                                case 0:
                                    replace = "_ipad";
                                    break;
                                case 2:
                                    replace = "_aspect_ratio_2";
                                    break;
                                default:
                                    break;
                            }
                            background = background.replace("%@", replace);
                            MDResourceHelper.getInstance().cacheImage(background);
                        }

                        upsellData.put("background", background);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handled = true;
                } else if (key.compareToIgnoreCase("overlay_url") == 0) {
                    item.jumpType = JUMP_OVERLAY;
                    // Only the local is set here; the domain check and expiry further down decide
                    // whether it is kept.
                    overlayUrl = params.get(key);
                    handled = true;
                } else if (key.compareToIgnoreCase("skip_welcome") == 0) {
                    // Does not count as a handled parameter.
                    String skip_welcome = params.get(key);
                    try {
                        if (upsellData == null) {
                            upsellData = new JSONObject();
                        }

                        // The value is kept only if some other key marks the link as handled,
                        // because upsellData is discarded otherwise.
                        upsellData.put("skip_welcome", skip_welcome);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (key.compareToIgnoreCase("override_newuser") == 0) {
                    item.jumpType = JUMP_OVERLAY;
                    // Only the exact string "1" enables the new-user override.
                    item.overrideNewUser = params.get(key).equals("1") ? true : false;
                    handled = true;
                } else if (key.compareToIgnoreCase("user_source") == 0) {
                    item.userSource = params.get(key);
                    handled = true;
                } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("signup")) {
                    item.jumpType = JUMP_SIGNUP;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("signin")) {
                    item.jumpType = JUMP_SIGNIN;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("shoppingcart")) {
                    item.jumpType = JUMP_SHOPPING_CART;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("orderhistory") == true)
                {
                    item.jumpType = JUMP_ORDER_HISTORY;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("invite_and_earn") == true)
                {
                    item.jumpType = JUMP_INVITE;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("earn_bonus_prints") == true)
                {
                    item.jumpType = JUMP_BONUS_PRINTS;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("contact_us") == true)
                {
                    item.jumpType = JUMP_CONTACT_US;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && (params.get(key).contains("garlevel") || params.get(key).contains("garlevel_drawer")) == true)
                {
                    item.jumpType = JUMP_GARLEVEL;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("account_settings") == true)
                {
                    item.jumpType = JUMP_ACCOUNT_SETTINGS;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("select_photo") == true)
                {
                    item.jumpType = JUMP_SELECT_PHOTO;
                    String[] parts = params.get(key).split("\\|");
                    if (parts.length > 1) {
                        item.jumpParam = parts[1];
                    }

                    handled = true;
                } else if (key.equalsIgnoreCase("friend")) {
                    // The invite code and the full URL are stored in the fields and in preferences
                    // right away, without waiting for saveDeepLinks.
                    String value = params.get(key);
                    if (!TextUtils.isEmpty(value)) {
                        if (!TextUtils.isEmpty(value)) {
                            inviteCode = value;
                            if (!TextUtils.isEmpty(inviteCode)) {
                                PreferenceStore.instance().putString(INVITE_CODE_KEY, inviteCode);
                            }
                        }

                        if (!TextUtils.isEmpty(url)) {
                            inviteUrl = url;
                            if (!TextUtils.isEmpty(inviteUrl)) {
                                PreferenceStore.instance().putString(INVITE_URL_KEY, inviteUrl);
                            }
                        }
                    }
                    handled = true;
                } else if (key.equalsIgnoreCase("~advertising_partner_name")) {
                    handled = true;
                } else if (key.contains("utm")) {
                    handled = true;
                } else if (key.equalsIgnoreCase("source")) {
                    // Birthday deeplink.
                    String keyValue = params.get(key);
                    if ("birthday".equalsIgnoreCase(keyValue)) {
                        item.birthday = true;
                    }
                    handled = true;
                } else if ("quinn".equalsIgnoreCase(key)) {
                    String keyValue = params.get(key);
                    item.personaFlag = "1".equalsIgnoreCase(keyValue) ||
                            "true".equalsIgnoreCase(keyValue);
                    handled = true;
                } else if ("needLogin".equalsIgnoreCase(key)) {
                    String keyValue = params.get(key);
                    item.needLogin = "1".equalsIgnoreCase(keyValue) ||
                            "true".equalsIgnoreCase(keyValue);
                    handled = true;
                } else if ("version".equalsIgnoreCase(key)) {
                    // Kept as text and later compared through AppUtils.isSupportVersion in the
                    // GarleVel jump.
                    item.minVersion = params.get(key);
                    handled = true;
                } else if ("pcpromo".equalsIgnoreCase(key)) {
                    String keyValue = params.get(key);
                    item.pcPromo = "1".equalsIgnoreCase(keyValue) ||
                            "true".equalsIgnoreCase(keyValue);
                    handled = true;
                } else if ("show_retro_tips".equalsIgnoreCase(key)) {
                    String keyValue = params.get(key);
                    item.showRetroTips = "1".equalsIgnoreCase(keyValue) ||
                            "true".equalsIgnoreCase(keyValue);
                    handled = true;
                }
            }

            if (handled) {
                // Advertisement provider name.
                String adProviderName = "empty";
                // Media source 2 maps to "Facebook". For 5, a campaign or media_source value
                // containing "facebook" in any case gives "AppsFlyer_Facebook" and anything else
                // gives "Appsflyer"; every other source stays "empty".
                if (2 == appsFlyerMediaSource) { // Facebook.
                    adProviderName = "Facebook";
                } else if (5 == appsFlyerMediaSource) { // AppsFlyer.
                    String campaign = params.get("campaign");
                    String mediaSource = params.get("media_source");
                    // && binds tighter than ||, so either parameter containing "facebook" is
                    // enough on its own.
                    if (!TextUtils.isEmpty(campaign) && campaign.toLowerCase().contains("facebook") ||
                            !TextUtils.isEmpty(mediaSource) && mediaSource.toLowerCase().contains("facebook")) {
                        adProviderName = "AppsFlyer_Facebook";
                    } else {
                        adProviderName = "Appsflyer";
                    }
                }

                // Save the overlay expiry.
                if (!TextUtils.isEmpty(overlayUrl)) {
                    if (!WebUtils.isOverlayUrlValidDomain(overlayUrl)) // security verifying.
                    {
                        // Returning here stops before the list, promo and overlay fields are
                        // saved, but writes already made while reading keys (referral, pcuType,
                        // invite data, canvas flag, reminder) stay in place.
                        return false;
                    }
                    do {
                        // Set the overlay expired date.
                        Calendar cal = Calendar.getInstance();

                        try {
                            if (!params.containsKey("overlay_expiry")) {
                                // overlay_expiry is read as hours from now, with two days as the
                                // default and as the fallback when parsing fails. For example,
                                // "12" gives now + 12 hours and "abc" gives now + 2 days.
                                cal.add(Calendar.DAY_OF_MONTH, 2);
                            } else {
                                try {
                                    int addHours = Integer.parseInt((params.get("overlay_expiry")));
                                    cal.add(Calendar.HOUR, addHours);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    cal.add(Calendar.DAY_OF_MONTH, 2);
                                }
                            }

                            // Save.
                            Date targetDate = cal.getTime();
                            PreferenceStore.instance().putLong(targetDate.getTime(), "overlay_expiry");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } while (false);
                }

                boolean skip = TextUtils.isEmpty(item.url) && TextUtils.isEmpty(item.jumpParam) && TextUtils.isEmpty(item.userSource);
                if (!skip) {
                    // market collect call
                    String deeplinkSource = SpecialEffectsUtils.getLocationName(appsFlyerMediaSource).toLowerCase();
                    DeeplinkDetectedCallback detectedCallback = new DeeplinkDetectedCallback();
                    HashMap<String, String> detectedQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlMarketCollect());
                    HashMap<String, String> detectedParams = new HashMap<>();
                    ApiClient.addSessionKeyIfHave(detectedParams);
                    detectedParams.put("event", "deeplink_detected");
                    if (!TextUtils.isEmpty(url)) {
                        detectedParams.put("deeplink", url);
                    }
                    if (!TextUtils.isEmpty(deeplinkSource)) {
                        detectedParams.put("deeplink_source", deeplinkSource);
                    }
                    ApiClient.postRequest2(detectedQueryMap, detectedParams, detectedCallback);

                    // Add item to list.
                    list.add(0, item);

                    if (upsellData != null) {
                        // "default" is taken from the first product, or "" if the array is empty,
                        // and "from" from the link's from parameter.
                        if (upsellData.has("default") == false && upsellData.has("products") == true) {
                            JSONArray array = null;
                            try {
                                array = upsellData.getJSONArray("products");
                                upsellData.put("default", array.optString(0));
                                upsellData.put("from", item.fromSource);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        if (!TextUtils.isEmpty(url)) {
                            do {
                                String deeplink = url;
                                // Adds the promo as a raw query parameter to the saved upsell URL
                                // when the URL text does not already contain "promo=".
                                if (!deeplink.contains("promo=")
                                        && !TextUtils.isEmpty(promoCode)) {
                                    if (deeplink.contains("?")) {
                                        deeplink += "&promo=" + promoCode;
                                    } else {
                                        deeplink += "?promo=" + promoCode;
                                    }
                                }

                                // Reads the pcuType field, not a local, so a link without a "pcu"
                                // key uses the value left by an earlier link; anything unmatched,
                                // including null, saves as DYNAMIC.
                                if ("magnet".equalsIgnoreCase(pcuType)) {
                                    UpsellManager.getInstance().saveUpsellData(ProductType.MAGNET, deeplink);
                                } else if ("canvas".equalsIgnoreCase(pcuType)) {
                                    UpsellManager.getInstance().saveUpsellData(ProductType.CANVAS_SHIP, deeplink);
                                } else if ("mask".equalsIgnoreCase(pcuType)) {
                                    UpsellManager.getInstance().saveUpsellData(ProductType.MASK, deeplink);
                                } else if ("nordevio".equalsIgnoreCase(pcuType)) {
                                    UpsellManager.getInstance().saveUpsellData(ProductType.NORDEVIO, deeplink);
                                } else {
                                    UpsellManager.getInstance().saveUpsellData(ProductType.DYNAMIC, deeplink);
                                }

                                // Tracking deep link action if logged in
                                if (AccountManager.hasLogin() && !TextUtils.isEmpty(promoCode)) {
                                    DeeplinkOpenTimeCallback openTimeCallback = new DeeplinkOpenTimeCallback();
                                    HashMap<String, String> openTimeQueryMap = ApiClient.getMethodNameQueryMap(ApiUrls.urlTrackingDeeplinkOpentime());
                                    HashMap<String, String> openTimeParams = new HashMap<>();
                                    ApiClient.addSessionKeyIfHave(openTimeParams);
                                    openTimeParams.put("promo_code", promoCode);
                                    ApiClient.postRequest2(openTimeQueryMap, openTimeParams, openTimeCallback);
                                }
                            } while (false);
                        }

                        // Copies the activity model's cart_upsells array when a model is loaded; a
                        // missing array puts null, which leaves no entry.
                        McActivityModel model = McActivityRepository.getInstance().getActivityModel(null);
                        if (model != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(model.getJsonString());
                                JSONArray cartUpsells = jsonObject.optJSONArray("cart_upsells");
                                upsellData.put("cart_upsells", cartUpsells);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            upsellData.put("upsell_source", params.get("upsell_source"));
                            upsellData.put("upsell_workflow", params.get("upsell_workflow"));
                            upsellData.put("deeplink", url);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The field is replaced only when this link built upsell data; otherwise
                        // any earlier upsellData stays for executeDeepLink.
                        this.upsellData = upsellData;
                    }

                    // Save promo expired date.
                    try {
                        // Runs for every handled link, so a link without promo_expiry removes the
                        // expiry saved for an earlier promo.
                        savePromoExpiry(params);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Save deep link url, promo, overlay.
                    if (!TextUtils.isEmpty(promoCode)) {
                        // Fields are overwritten only with non-empty values, so a link without a
                        // promo keeps the previous promo and overlay.
                        this.promoCode = promoCode;
                    }

                    if (!TextUtils.isEmpty(overlayUrl)) {
                        this.overlayUrl = overlayUrl;
                    }
                    // The list must be assigned before saving, because saveDeepLinks serializes
                    // the field.
                    deepLinkList = list;
                    saveDeepLinks();

                    // Trigger drawer deeplink cart view.
                    if (appsFlyerMediaSource == 5) {
                        GarleVelHelper.getInstance().setSelectedCartId(url);
                    }

                    Logger.i("campaign", "Receive: " + url);

                    // Update UTM info unless the last ad partner has a higher priority.
                    String lastAdPartner = PreferenceStore.instance().getString("last_ad_partner", "");
                    // With no stored partner the UTM is always saved; otherwise the new partner
                    // must rank at or above the stored one in adPartnerOrder.
                    boolean saveUTM = !TextUtils.isEmpty(lastAdPartner) ? adPartnerOrder.indexOf(adProviderName) >= adPartnerOrder.indexOf(lastAdPartner) : true;
                    String utmValue = url;
                    // The test is a substring match on the whole URL, and the full URL is what
                    // gets stored as the UTM value.
                    if (saveUTM && !TextUtils.isEmpty(utmValue) && utmValue.contains("utm")) {
                        HashMap<String, String> utmParams = urlGetParameters(utmValue);
                        if (utmParams != null && utmParams.isEmpty() != true) { // valid utm
                            // utm_expiry in hours takes priority. Otherwise the UTM lasts 7 days
                            // for Facebook, 2 days for "empty" and 3 days for the AppsFlyer names.
                            // For example, Appsflyer with no utm_expiry gives now + 3 days,
                            // utm_expiry=48 gives now + 48 hours, and a value that does not parse
                            // gives 3 days for every partner.
                            int addDay = 3;
                            if (adProviderName.equalsIgnoreCase("Facebook")) // Facebook utm is valid for 7 days
                            {
                                addDay = 7;
                            } else if (adProviderName.equalsIgnoreCase("empty")) {
                                addDay = 2;
                            }

                            Calendar cal = Calendar.getInstance();
                            try {
                                if (utmParams.containsKey("utm_expiry")) { // use deeplink option
                                    try {
                                        int addHours = Integer.parseInt((utmParams.get("utm_expiry")));
                                        cal.add(Calendar.HOUR, addHours);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        cal.add(Calendar.DAY_OF_MONTH, 3);  // 3 days
                                    }
                                } else {
                                    cal.add(Calendar.DAY_OF_MONTH, addDay);
                                }
                                Date targetDate = cal.getTime();
                                PreferenceStore.instance().putLong(targetDate.getTime(), "utm_expiry");
                                PreferenceStore.instance().putString("utm", utmValue);
                                if (!TextUtils.isEmpty(adProviderName)) {
                                    PreferenceStore.instance().putString("last_ad_partner", adProviderName);
                                }

                                // initiate utm. save for once!
                                if (!PreferenceStore.instance().hasKey("initiate_utm")) {
                                    PreferenceStore.instance().putString("initiate_utm", utmValue);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // The active item is the one just saved, so its user_source parameter decides
                    // whether device registration runs.
                    DeepLinkItem utmFrom = getActiveDeepLink();
                    String fromUtm = utmFrom != null ? utmFrom.userSource : null;
                    if (!TextUtils.isEmpty(fromUtm)) {
                        PurpleRainApp.deviceRegisterAndGetPromo();
                    }

                    // If there is a new overlay url, broadcast PROMO_SUCCESS event.
                    if (!TextUtils.isEmpty(overlayUrl)) {
                        // hasValidOverlay clears all deep-link state if isOverlayActive returns
                        // true, which depends on the expiry written above. For example,
                        // overlay_expiry=-1 stores a time one hour in the past, so the state saved
                        // a moment ago is wiped here and no broadcast follows.
                        boolean isActiveNow = hasValidOverlay();
                        boolean isLaunchedBefore = hasLaunchedOverlay(overlayUrl);
                        if (isActiveNow && !isLaunchedBefore) {
                            PromoOverlayManager.getInstance().broadcastPromoSuccess();
                        }
                    }
                } // End if(!skip)

                // Set whenever some key was handled and the overlay domain check did not return
                // early.
                res = true;
            }
        } // end if (params != null && params.size() != 0)

        return res;
    }

    /**
     * Compares case-insensitively with the active item's URL; no active item, or a null on either
     * side, gives false.
     */
    public boolean matchesDeepLinkUrl(String url) {
        boolean res = false;
        DeepLinkItem item = getActiveDeepLink();
        if (item != null) {
            String itemUrl = item.url;
            if (url != null && itemUrl != null && url.compareToIgnoreCase(itemUrl) == 0) {
                res = true;
            }
        }

        return res;
    }

    /**
     * Goes through getPromoCode, so an expired promo counts as inactive even though the field
     * still holds it.
     */
    public boolean hasActivePromo() {
        return !TextUtils.isEmpty(this.getPromoCode());
    }

    /**
     * hasFromSource and hasDealSource both report whether the active item has a non-empty from
     * parameter.
     */
    public boolean hasFromSource() {
        boolean res = false;
        DeepLinkItem item = getActiveDeepLink();
        if (item != null) {
            res = !TextUtils.isEmpty(item.fromSource);
        }

        return res;
    }

    public boolean hasDealSource() {
        boolean res = false;
        DeepLinkItem item = getActiveDeepLink();
        if (item != null) {
            res = !TextUtils.isEmpty(item.fromSource);
        }

        return res;
    }

    /**
     * This check has side effects. When isOverlayActive returns true (no stored expiry or a passed
     * one) and an overlay URL is set, it removes the expiry and calls clearDeepLinkState, which
     * also drops the list, promo and referral, then returns false.
     */
    public boolean hasValidOverlay() {
        boolean overlayActive = isOverlayActive();

        if (overlayActive && !TextUtils.isEmpty(this.overlayUrl)) { //If over due date, clear overlay.
            PreferenceStore.instance().remove("overlay_expiry");
            clearDeepLinkState();
            return false;
        }

        return !TextUtils.isEmpty(this.overlayUrl);
    }

    public boolean shouldOpenOverlay() {
        boolean res = false;
        // Short-circuit evaluation means hasValidOverlay, and its possible clearing, runs only
        // when no promo is active.
        if (hasActivePromo() || hasValidOverlay()) {
            DeepLinkItem item = getActiveDeepLink();
            // Without an active item, or when the item does not override new users, the overlay
            // opens; an override limits it to the first launch of a new customer.
            res = item != null ? !item.overrideNewUser : true;
            if (!res) // Override new user
            {
                // Is new customer only.
                res = PromoOverlayManager.getInstance().isFirstLaunch() && PromoOverlayManager.getInstance().isNewCustomer();
            }
        }

        return res;
    }

    public boolean isToDeepLink() {
        String promo = this.getPromoCode();
        // A null or expired promo gives false, because getPromoCode returns null or "" in those
        // cases.
        return !TextUtils.isEmpty(promo) && promo.startsWith("to_deeplink_");
    }

    /**
     * Parses the URL through the shared instance, then launches the upsell workflow if one applies
     * and otherwise routes by jump type. It reads pcuType and upsellData from this object, so it
     * must be called on the shared instance for both steps to see the same state.
     */
    public void executeDeepLink(final Activity activity, final String url, int mediaSource) {
        if (sharedController().handleDeepLink(url, mediaSource) != true) {
            return; // error state.
        }

        boolean upsell40Handled = false;
        do {
            if (!TextUtils.isEmpty(pcuType)) {
                // The sylenia workflow needs a signed-in user with a last order number; otherwise
                // pcuType stays set and control falls through to jump routing.
                if (sharedController().pcuType.compareToIgnoreCase("sylenia") == 0) { // cards upsell workflow.
                    if (AccountManager.hasLogin() && !TextUtils.isEmpty(AccountManager.getLastOrderNo())) {
                        GarleVelUpsellController.getInstance().startSyleNiaDeeplink(activity);
                        pcuType = null;
                        upsell40Handled = true;
                        break;
                    }
                } else { // upsell workflow.
                    do {
                        if (upsellData == null) {
                            break;
                        }

                        //Check if upsell's expired
                        try {
                            // The upsell opens only when there is no active item or
                            // DeepLinkHelper.isFreeDeepLink accepts it; any other active item
                            // breaks out to jump routing. Exceptions here are ignored and the
                            // upsell still starts.
                            DeepLinkItem item = getActiveDeepLink();
                            if (item != null) {
                                String itemUrl = item.url;
                                if (DeepLinkHelper.isFreeDeepLink(item)) {
                                    McActivityRepository.getInstance().lastClickLink = itemUrl;
                                    PreferenceStore.instance().putString("key_mc_menu_last_click_link", itemUrl);
                                } else {
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                        // Leaves GarleVel and starts a new cart id before LoadingActivity receives
                        // the upsell JSON.
                        GarleVelHelper.getInstance().exitGarleVel(false);
                        MDCart.getInstance().createNewCartId();

                        Intent intent = new Intent(activity, LoadingActivity.class);
                        intent.putExtra("PARAM_UPSELL_OBJ", upsellData.toString());
                        intent.putExtra("PARAM_FROM", UpsellWorkflow.PCU_FROM_DEEPLINK);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);

                        // Clearing both values keeps a later executeDeepLink call from launching
                        // the same upsell again.
                        upsellData = null;
                        pcuType = null;
                        upsell40Handled = true;
                        break;
                    } while (false);
                }
            }
        } while (false);

        if (!upsell40Handled) {
            DeepLinkManager manager = sharedController();
            UpsellWorkflow dealsFrom = UpsellWorkflow.DEALS_FROM_DEEPLINK;
            RewardsManager.RewardsEntryPoint entryPoint = RewardsManager.RewardsEntryPoint.DEEP_LINK;
            DeepLinkItem activeItem = manager.getActiveDeepLink();
            // matchesDeepLinkUrl is false without an active item, so routing happens only when an
            // active item exists, is free according to DeepLinkHelper, and its URL equals this url
            // ignoring case.
            if ((activeItem == null || DeepLinkHelper.isFreeDeepLink(activeItem)) && manager.matchesDeepLinkUrl(url)) {
                if (manager.getJumpType() == JUMP_ORDER_HISTORY) {
                    // A signed-out user gets no screen for this jump.
                    if (AccountManager.hasLogin()) {
                        Intent intent = new Intent(activity, OrderHistoryActivity.class);
                        intent.putExtra("from_where", "from_my_orders");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                } else if (manager.getJumpType() == JUMP_SIGNUP) {
                    if (!AccountManager.hasLogin()) {
                        Intent intent = new Intent(activity, SigninActivity.class);
                        // Signup and signin open the same activity, with SelectPage 0 and 1
                        // respectively, and only for signed-out users.
                        intent.putExtra("SelectPage", 0);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                } else if (manager.getJumpType() == JUMP_SIGNIN) {
                    if (!AccountManager.hasLogin()) {
                        Intent intent = new Intent(activity, SigninActivity.class);
                        intent.putExtra("SelectPage", 1);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                    }
                } else if (manager.getJumpType() == JUMP_SHOPPING_CART) {
                    // An address counts if the account has one or the cart's shipping address is
                    // valid; upload starts only for a signed-in user with such an address and a
                    // non-empty cart, and otherwise nothing happens.
                    boolean hasAddress = AccountManager.hasAddress();
                    if (!hasAddress && Cart.getInstance().shippingAddress != null) {
                        hasAddress = Cart.getInstance().shippingAddress.isValid();
                    }

                    if (AccountManager.hasLogin() && hasAddress) {
                        List<Cart.CartItem> items = Cart.getInstance().getItems();
                        if (items != null && items.size() > 0) {
                            AccountManager.setPreSelectedAddress();
                            CartUploader.showUploadProgress(activity);
                        }
                    }
                } else if (manager.getJumpType() == JUMP_INVITE) {
                    if (AccountManager.hasLogin()) {
                        // perk_name is read from this URL, not from the saved item, and is null
                        // when absent.
                        String perkName = urlGetParameters(url).get("perk_name");
                        RewardsManager.getInstance().openRewards(activity, entryPoint, perkName);
                    }
                } else if (manager.getJumpType() == JUMP_BONUS_PRINTS) {
                    if (AccountManager.hasLogin()) {
                        RewardsManager.getInstance().startInviteAndEarn(activity, entryPoint);
                    }
                } else if (manager.getJumpType() == JUMP_CONTACT_US) {
                    try {
                        // Any activity other than StartActivity makes this cast throw, and the
                        // catch leaves the jump without effect; the redirect itself runs 500 ms
                        // later on the main thread.
                        StartActivity startActivity = (StartActivity) activity;
                        PurpleRainApp.getLastInstance().postMainDelayed(new StartPageRedirect(manager, startActivity), 500L);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (manager.getJumpType() == JUMP_GARLEVEL) {
                    DeepLinkItem dealItem = manager.getActiveDeepLink();
                    if (dealItem != null) {
                        String minVersion = dealItem.minVersion;
                        if (!TextUtils.isEmpty(minVersion)) {
                            Logger.i("a", "supportAppMinVersion " + minVersion);
                            // An unsupported app version expires every deep link and returns
                            // without opening anything.
                            if (!app.util6.AppUtils.isSupportVersion(activity, minVersion)) {
                                manager.expireAllDeepLinks();
                                return;
                            }
                        }

                        GarleVelHelper.getInstance().exitGarleVel(true);
                        HashMap<String, String> params = urlGetParameters(url);
                        String ui;
                        if (params.containsKey("ui")) {
                            ui = params.get("ui");
                        } else {
                            ui = null;
                        }

                        // needLogin defaults to true, so GarleVel links require sign-in unless the
                        // link sets needLogin=0 or false.
                        if (dealItem.needLogin && !AccountManager.hasLogin()) {
                            Intent intent = new Intent(activity, SigninActivity.class);
                            intent.putExtra("SelectPage", 1);
                            intent.putExtra("ForwardPage",
                                    LoadingActivity.class.getName().replace("com.alnoro.jallator.", ""));
                            intent.putExtra("fromDeepLink", true);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("PARAM_FROM", dealsFrom);
                            if (!TextUtils.isEmpty(ui)) {
                                bundle.putSerializable("ui", ui);
                            }
                            bundle.putSerializable(SKU_KEY, dealItem.sku);
                            // The deal data travels as a Bundle under "jumpParam" so that sign-in
                            // can pass it on to LoadingActivity.
                            intent.putExtra("jumpParam", bundle);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                        } else {
                            // Signed-in users always get the deep-link GarleVel flag. Signed-out
                            // users get it only with show_in_drawer=1.
                            if (AccountManager.hasLogin()) {
                                PreferenceStore.instance().putBoolean("show_my_deals_from_deeplink", true);
                            } else {
                                boolean showInDrawer = Objects.equals(params.get("show_in_drawer"), "1");
                                PreferenceStore.instance().putBoolean("show_my_deals_from_deeplink", showInDrawer);
                            }

                            Intent intent = new Intent(activity, LoadingActivity.class);
                            try {
                                JSONObject upsellObj = new JSONObject();
                                upsellObj.put("upsell_source", params.get("upsell_source"));
                                upsellObj.put("upsell_workflow", params.get("upsell_workflow"));
                                upsellObj.put("deeplink", url);
                                intent.putExtra("PARAM_UPSELL_OBJ", upsellObj.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            intent.putExtra("PARAM_FROM", dealsFrom);
                            intent.putExtra(SKU_KEY, dealItem.sku);
                            if (!TextUtils.isEmpty(ui)) {
                                // The transition override runs only when a ui parameter is
                                // present, and before the activity starts.
                                intent.putExtra("ui", ui);
                                activity.overridePendingTransition(R.anim.no_animation, R.anim.no_animation);
                            }

                            // Wait until the promo overlay is gone before starting the activity.
                            PromoOverlayManager.PromoState state = PromoOverlayManager.getInstance().overlayState.getValue();
                            if (state != null && state.showing) {
                                // The observer starts the intent once the overlay stops showing
                                // and then unregisters itself.
                                ActivityStartObserver observer = manager.new ActivityStartObserver(activity, intent);
                                PromoOverlayManager.getInstance().overlayState.observeForever(observer);
                            } else {
                                activity.startActivity(intent);
                            }
                        }
                    }
                } else if (manager.getJumpType() == JUMP_ACCOUNT_SETTINGS) {
                    if (AccountManager.hasLogin()) {
                        // Signed-in users get a refreshed account first and
                        // ActivityControllerCallback continues from there; signed-out users are
                        // sent to sign-in.
                        AccountManager.requestUpdate(new ActivityControllerCallback(manager, activity));
                    } else {
                        Intent intent = new Intent(activity, SigninActivity.class);
                        intent.putExtra("SelectPage", 1);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        activity.startActivity(intent);
                    }
                } else if (manager.getJumpType() == JUMP_SELECT_PHOTO) {
                    Intent intent = new Intent(activity, StartActivity.class);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // StartActivity is reused through CLEAR_TOP and told to open photo selection
                    // on the home page; the retro tip is added only when the active item asked for
                    // it.
                    intent.putExtra("INTENT_PARAM_JUMP_TO_SELECT_PHOTO", true);
                    intent.putExtra("INTENT_PARAM_SHOW_HOME", true);
                    if (activeItem != null && activeItem.showRetroTips) {
                        intent.putExtra("INTENT_PARAM_RETRO_TIP", true);
                    }
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.fade_in, R.anim.no_animation);
                }
            }
        }
    }

    /**
     * Handles links from a rewards page. URLs with the custom scheme have any promo stored first,
     * and each remaining parameter then picks an action; a URL with no parameters left goes back
     * through handleRewardsAction. Any other URL is opened with ACTION_VIEW in a new task, and the
     * error is ignored when no app can handle it.
     */
    public void handleJallaTorUrl(final RewardsDetailPageActivity activity, final String url, final RewardsManager.RewardsEntryPoint entryPoint) {
        final String Url_Scheme = "freeprintsapp://";
        if (url.startsWith(Url_Scheme)) {
            HashMap<String, String> params = urlGetParameters(url.replaceFirst(Url_Scheme, ""));
            // Save promo code and go to the corresponding startup page.
            ArrayList array = new ArrayList();
            if (params != null && params.size() > 0) {
                for (String key : params.keySet()) {
                    if (key.compareToIgnoreCase("promo") == 0) {
                        DeepLinkItem item = new DeepLinkItem();
                        // Unlike applyPromoCode, this replaces the list and promo even when a
                        // promo is already active.
                        promoCode = params.get(key);
                        item.applied = false;
                        ArrayList list = new ArrayList();
                        list.add(item);
                        deepLinkList = list;
                        saveDeepLinks();
                        array.add(key);
                    }
                }
            }

            // Remove the read options.
            for (String key : (ArrayList<String>) array) {
                params.remove(key);
            }

            // Open the startup page.
            if (params != null && params.size() > 0) {
                // Each remaining key is handled in turn, so a URL with several jump values can
                // start several screens.
                for (String key : params.keySet()) {
                    if (key.compareToIgnoreCase("pcu") == 0 && params.get(key).contains("sylenia") == true) {
                        GarleVelUpsellController.getInstance().startSyleNiaDeeplink(activity);
                    } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("invite_and_earn") == true)
                    {
                        RewardsManager.getInstance().openRewards(activity, entryPoint, "");
                    } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("earn_bonus_prints") == true)
                    {
                        RewardsManager.getInstance().startInviteAndEarn(activity, entryPoint);
                    } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("account_settings") == true)
                    {
                        AccountManager.requestUpdate(new RewardsDetailCallback(this, activity));
                    } else if (key.equalsIgnoreCase("jump") && params.get(key).contains("shoppingcart") == true)
                    {
                        boolean hasAddress = AccountManager.hasAddress();
                        if (!hasAddress && Cart.getInstance().shippingAddress != null) {
                            hasAddress = Cart.getInstance().shippingAddress.isValid();
                        }

                        if (AccountManager.hasLogin() && hasAddress) {
                            List<Cart.CartItem> items = Cart.getInstance().getItems();
                            // An empty cart, no login or no address hands control to
                            // handleRewardsAction and stops processing the remaining keys.
                            if (items == null || items.size() <= 0) {
                                DeepLinkManager.handleRewardsAction(activity, entryPoint);
                                return;
                            } else {
                                AccountManager.setPreSelectedAddress();
                                CartUploader.showUploadProgress(activity);
                            }
                        } else {
                            DeepLinkManager.handleRewardsAction(activity, entryPoint);
                            return;
                        }
                    } else if (key.compareToIgnoreCase("jump") == 0 && params.get(key).contains("orderhistory") == true)
                    {
                        if (AccountManager.hasLogin() == true) {
                            Intent intent = new Intent(activity, OrderHistoryActivity.class);
                            intent.putExtra("from_where", "from_my_orders");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_in_right, R.anim.no_animation);
                        }
                    }
                }
            } else {
                DeepLinkManager.handleRewardsAction(activity, entryPoint);
            }
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        }
    }

    /**
     * Empties the list in place, so any other reference to the same list object also sees it
     * empty, and removes the promo, referral, overlay and menu-link preferences together with
     * their fields. Invite data, UTM values, pcuType and upsellData are not touched.
     */
    public void clearDeepLinkState() {
        if (deepLinkList != null) {
            deepLinkList.clear();
        }

        PreferenceStore.instance().remove("key_mc_menu_last_click_link");

        PreferenceStore.instance().remove(DeepLinkManager.PROMO_DATA_KEY);
        PreferenceStore.instance().remove(DeepLinkManager.REFERRAL_KEY);
        referralCode = "";

        PreferenceStore.instance().remove("promo_expiry");
        promoCode = null;
        PreferenceStore.instance().remove(DeepLinkManager.PROMO_BODY_KEY);

        PreferenceStore.instance().remove(DeepLinkManager.OVERLAY_URL_KEY);
        PreferenceStore.instance().remove("overlay_expiry");
        overlayUrl = null;

        GarleVelHelper.getInstance().setSelectedCartId(null);
        deepLinkUrl = "";

        // Clear mc activity state
        McActivityRepository mcRepository = McActivityRepository.getInstance();
        // Resets the activity repository so a cleared deep link does not leave a loaded activity
        // or last click link behind.
        mcRepository.activityData = null;
        mcRepository.lastClickLink = null;
        mcRepository.activityLoaded = false;
    }

    /**
     * A non-static inner class, so new instances need an enclosing DeepLinkManager, which the
     * instance methods supply implicitly. A new item is active because applied starts false, its
     * jumpType starts at 0 rather than JUMP_DEFAULT, and jumpParam is never persisted.
     */
    public final class DeepLinkItem {
        public String url;
        public int jumpType;
        public String jumpParam;
        public boolean applied;
        public boolean overrideNewUser;
        public String userSource;
        public boolean jumped = false;
        public boolean birthday = false;
        public String fromSource;
        public String appName;
        public String products;
        public String sku;
        public boolean personaFlag = false;
        public boolean pcPromo = false;
        public boolean showRetroTips = false;
        public boolean needLogin = true;
        public String minVersion;
        public String sourceName; // from deeplink source.
    }

    /**
     * A LiveData observer that waits for the promo overlay to stop showing before it starts the
     * held intent. It is created from the shared manager and registered with observeForever.
     */
    public final class ActivityStartObserver implements Observer {
        public final Activity activity;
        public final Intent intent;

        public ActivityStartObserver(Activity act, Intent i) {
            this.activity = act;
            this.intent = i;
        }

        @Override
        public final void onChanged(Object state) {
            // Registration happens only while the overlay is showing, so the first value reporting
            // it hidden starts the activity once and removes the observer, which then receives no
            // further updates.
            if (!((PromoOverlayManager.PromoState) state).showing) {
                this.activity.startActivity(this.intent);
                PromoOverlayManager.getInstance().overlayState.removeObserver(this);
            }
        }
    }
}
