/*
 * Holds the configuration the server sends to the app. applyServerConfig walks one JSON response
 * and puts each value in one of three places: the static fields of this class, PreferenceStore, or
 * the address, analytics, drawer and notification helpers. The getters then read either those
 * statics or PreferenceStore, with a fallback default. onUpdateSuccess runs that apply step,
 * stores the banner blocks and broadcasts local intents so screens can refresh. restorePriceTable
 * replays a cached copy, or a bundled asset, through the same path without saving it again. Every
 * field is static, so the background tasks here and any UI getter all touch the same state.
 */
package account;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import com.alnoro.jallator.workflow.pages.account.ThirdPartLoginConfig;
import com.alnoro.wrenda.commonlibrary.base.BaseActivity;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.fpuk.R;
import com.zalrolix.repository.FPABTestRepository;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.repository.PrintPriceEntry;

import app.analytics.tracking.LocaleHelper;
import app.analytics.tracking.SessionManager2;
import app.analytics.tracking.SizeTypesHelper;
import app.common.AppUtils;
import app.common.PreferenceStore;
import app.account.NotificationChannels;
import app.click.DrawerItemHelper;
import app.context.AppController;
import app.core.ApiClient;
import app.core.MergeApiRequester;
import address.AddressManager;
import app.display.ScreenUtils;
import app.log.AnalyticsEvents;
import app.log.BackgroundExecutor;
import app.ui.LogStringHelpers;
import app.upsell3.LayoutCache;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import jalvafen.DeviceDataUtil;
import livechat.LiveChatManager;
import app.analytics4.AttentiveManager;
import app.security.prefs.SecurePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteConfig {

    /**
     * Key used both as the response field and as the PreferenceStore entry for the SMS session
     * count, so the getter and the apply step stay in step.
     */
    private static final String SMS_FREQUENCY_SESSIONS = "sms_frequency_sessions";
    /**
     * Response key only; its value is kept in the static orderAov, not in PreferenceStore.
     */
    private static final String ORDERS_AOV = "order_aov";
    /**
     * Cached SecurePreferences store that holds the raw config JSON under getPreferenceFileName();
     * filled lazily by getSavedPreferences.
     */
    public static SecurePreferences preferences;
    public static String storedLabel;
    /**
     * Maps each converted size key to its quantity-range rows. It is null until the first
     * applyServerConfig, and isReady, hasPrice and the price getters treat null as "not loaded".
     */
    public static HashMap<String, ArrayList<PrintPriceEntry>> priceTable;
    /**
     * Boxed so that null means "not read yet". isRetroPrintToggledOn fills it once, and later
     * saveRetroPrintToggle calls change only the stored flag, not this cache.
     */
    public static Boolean retroToggle;
    /**
     * Replaced only when the response carries a non-null value, so a response without the key
     * keeps the previous list.
     */
    public static JSONArray pickupPromoCodes;
    /**
     * Rewritten on every apply from the same key that is passed to LiveChatManager, so the two
     * always agree.
     */
    public static boolean liveChatEnabled;
    /**
     * Overwritten on every apply, and becomes null when the response has no array under the key.
     */
    public static JSONArray cancelReasons;
    /**
     * This field, the message and the minimum below change only when their key is present;
     * otherwise earlier values or the default 4 remain.
     */
    public static JSONArray passwordRequirement;
    public static String passwordRequirementErrMsg;
    public static int passwordRequirementMin = 4;
    /**
     * Default used until a response contains fp_space_color.
     */
    public static String spaceColor = "#000000";
    /**
     * Maps keys such as "std", "exp", "elv_std" and "elv_exp" to "min-max" day strings, which
     * getShippingDay splits on "-".
     */
    public static HashMap<String, String> shippingEstimate;
    public static JSONArray photoSources;
    /**
     * Lower-cased copies of the response's paymentMethods, replaced as a whole list on each apply
     * that carries the key.
     */
    public static ArrayList<String> paymentMethods;
    public static String sweepStakeTermsUrl;
    public static boolean sweepStakeSwitch;
    public static boolean conductPolicySwitch;
    public static String conductPolicyUrl;
    public static JSONArray radialReferrals;
    /**
     * Set with optString, so it becomes an empty string, not null, when the response lacks the
     * key.
     */
    public static String orderAov;
    /**
     * Reset to null whenever a response omits invite_link_rule, which makes getInviteAndEarnRule
     * return empty strings.
     */
    public static JSONObject inviteLinkRule;
    public static JSONObject countryList;
    /**
     * Lazily parsed from PreferenceStore by getPersonalNoteInfo and kept in step with storage by
     * saveCustomMessageInfo.
     */
    public static BannerConfig personalNoteInfo;

    /**
     * Chooses which bound getShippingDay returns. The Std and Exp kinds read "std" and "exp". The
     * Elv kinds read "elv_std" and "elv_exp", and fall back to built-in ranges when those are
     * missing. ElvExtraDay reads "elv_extra_days".
     */
    public enum ShippingDayKind {
        FBYShippingDayStdMin,
        FBYShippingDayStdMax,
        FBYShippingDayExpMin,
        FBYShippingDayExpMax,
        FBYShippingDayElvStdMin,
        FBYShippingDayElvStdMax,
        FBYShippingDayElvExpMin,
        FBYShippingDayElvExpMax,
        FBYShippingDayElvExtraDay;
    }

    /**
     * The name includes the resource integer preference_version. Raising that resource makes
     * entries cached under older versions unreachable, and restorePriceTable then deletes them.
     */
    public static String getPreferenceFileName() {
        int version = PurpleRainApp.getLastInstance().getResources().getInteger(R.integer.preference_version);
        return buildPreferenceFileName(version);
    }

    /**
     * Looks the store up by name from the app on first use and reuses it afterwards. Both
     * background tasks in this class go through here.
     */
    public static SecurePreferences getSavedPreferences() {
        if (preferences == null) {
            preferences = PurpleRainApp.getLastInstance().findItem("saved_preferences");
        }
        return preferences;
    }

    public static String buildPreferenceFileName(int version) {
        // Example: country code "US", language "en" and version 3 give
        // "developer_preference.json.US.en.3". Locale.US keeps the %d digits in ASCII whatever the
        // device locale is.
        String fileName = String.format(Locale.US, "developer_preference.json.%s.%s.%d", SessionManager2.sharedManager().getCurrentCountry().countryCode, SessionManager2.sharedManager().getLanguage(), version);

        return fileName;
    }

    /**
     * Uses the experiment's own price table only when the model exists, its JSON is non-empty and
     * its result is "B" (case-insensitive). That table is parsed again on every call. If it lacks
     * the size, or its JSON fails to parse, the lookup falls back to the global priceTable. Either
     * way, size must be the converted key that parsePriceTable produces.
     */
    public static ArrayList<PrintPriceEntry> getPrintPrices(String size, FPABTestRepository.ABTestModel abPriceModel) {
        if (abPriceModel != null && !TextUtils.isEmpty(abPriceModel.getJsonString()) && "B".equalsIgnoreCase(abPriceModel.getAbResult())) {
            try {
                JSONObject jsonObject = new JSONObject(abPriceModel.getJsonString());
                JSONObject priceTableJSON = jsonObject.optJSONObject("priceTable");
                HashMap<String, ArrayList<PrintPriceEntry>> data = parsePriceTable(priceTableJSON);
                ArrayList<PrintPriceEntry> array = data.get(size);
                if (array != null) {
                    return array;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Returns null both when no table has loaded and when the size is absent. The callers
        // below turn null into a zero result.
        if (priceTable != null) {
            return priceTable.get(size);
        }
        return null;
    }

    /**
     * Never returns null: a null object, or one with no names, yields an empty map. Example:
     * {"4x6":{"freeNum":2,"items":[{"lowNum":1,"highNum":50,"price":0.29}]}} gives one row (min 1,
     * max 50, free 2, price 0.29f) under the converted key for "4x6".
     */
    public static HashMap<String, ArrayList<PrintPriceEntry>> parsePriceTable(JSONObject jsonObject) {
        HashMap<String, ArrayList<PrintPriceEntry>> result = new HashMap<String, ArrayList<PrintPriceEntry>>();
        if (jsonObject == null) {
            return result;
        }

        JSONArray keys = jsonObject.names();
        if (keys == null) {
            return result;
        }

        for (int i = 0; i < keys.length(); i++) {
            String sizeType = keys.optString(i);
            // If two response keys convert to the same key, whichever comes later in names() order
            // overwrites the earlier one at the put below.
            String keyForDifPrintType = SizeTypesHelper.convertFromResponseSizeKey(sizeType);
            JSONObject priceObj = jsonObject.optJSONObject(sizeType);
            // A size whose value is not an object is skipped entirely and gets no entry, unlike a
            // size whose rows fail to parse.
            if (priceObj == null) {
                continue;
            }
            ArrayList<PrintPriceEntry> priceEntries = new ArrayList<PrintPriceEntry>();
            // A JSONException here, from a missing "items", "lowNum", "highNum", "freeNum" or
            // "price", stops this size's remaining rows. Rows read before the failure are kept.
            try {
                JSONArray prices = priceObj.getJSONArray("items");
                for (int j = 0; j < prices.length(); j++) {
                    JSONObject item = prices.getJSONObject(j);
                    PrintPriceEntry priceEntry = new PrintPriceEntry();
                    priceEntry.min = item.getInt("lowNum");
                    priceEntry.max = item.getInt("highNum");
                    // freeNum belongs to the size object, not to a row, so every row of one size
                    // carries the same free count.
                    priceEntry.free = priceObj.getInt("freeNum");
                    priceEntry.price = (float) item.getDouble("price");

                    priceEntries.add(priceEntry);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list is stored even when empty, so hasPrice reports true for a size whose rows
            // all failed.
            result.put(keyForDifPrintType, priceEntries);
        }
        return result;
    }

    /** Whether the address check's answers go to the server's log; on unless the config turns it off. */
    public static boolean shouldWriteSmartystreetsLog() {
        return PreferenceStore.instance().getBoolean("write_smartystreets_log", true);
    }

    /**
     * True only when neither disable flag is set and cc_luhn_test_enabled is true. This class
     * writes only the last of the three keys, during applyServerConfig.
     */
    public static boolean enableCreditCardLuhnCheck() {
        return !PreferenceStore.instance().getBoolean("DisableCCLuhnTest", false)
                && !PreferenceStore.instance().getBoolean("DisableBraintree", false)
                && PreferenceStore.instance().getBoolean("cc_luhn_test_enabled", false);
    }

    /**
     * Writes the whole response under the versioned file name on a background thread. This is the
     * same key restorePriceTable reads first. json.toString() runs inside the task, so the object
     * must not be changed after this call.
     */
    public static void savePreferencesAsync(final JSONObject json) {
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                getSavedPreferences().putString2(getPreferenceFileName(), json.toString());
            }
        });
    }

    public static void setFaceDetectionEnabled(boolean enabled) {
        // Written by applyServerConfig from fp_facedetection_on and read back by
        // isFaceDetectionEnabled.
        PreferenceStore.instance().putBoolean("FaceDetectionEnable", enabled);
    }

    public static String getBackprintingSupportSize() {
        return PreferenceStore.instance().getString("backprinting_support_size", "");
    }

    public static JSONArray getCancelReasons() {
        return cancelReasons;
    }

    public static String getConductPolicyUrl() {
        return conductPolicyUrl;
    }

    public static long getExpiredTimeForMagnetDrawer() {
        // Scales the stored value by 1000, so the default 172800 becomes 172800000.
        // applyServerConfig writes this key from "consts" using putLong(value, key) order.
        return PreferenceStore.instance().getLong(172800L, "magnet_drawer_item_expired_time") * 1000L;
    }

    public static String getFCLink() {
        // Falls back to a locale-dependent default when no fclink has been stored.
        // applyServerConfig stores one only when the response gives a non-empty value.
        return PreferenceStore.instance().getString("fclink", LocaleHelper.getDefaultFCLinkClassifiedByLocale());
    }

    public static String getFCLinkInMyOrder() {
        // The my-order links default to an empty string, unlike the drawer links, which have
        // locale defaults.
        return PreferenceStore.instance().getString("fclink_my_order", "");
    }

    public static String getFacilityRestrictionOverlayUrl() {
        return PreferenceStore.instance().getString("facility_restriction_po", "");
    }

    /**
     * Needs the global table even when the B table could answer. The first row whose [min, max]
     * contains quantity wins. Example: rows 1–50 (free 2) and 51–100 (free 5) with quantity 60
     * give 5. When no row matches, the result is 0.
     */
    public static int getFreeNumbers(String sizeType, int quantity) {
        int freeNumber = 0;
        if (priceTable != null) {
            ArrayList<PrintPriceEntry> prices = getPrintPrices(sizeType, FPABTestRepository.getABTestModel("print_4x6_price_experiment_v2"));
            if (prices == null) {
                return freeNumber;
            }
            for (int i = 0; i < prices.size(); i++) {
                PrintPriceEntry priceEntry = prices.get(i);
                if (quantity >= priceEntry.min && quantity <= priceEntry.max) {
                    freeNumber = priceEntry.free;
                    break;
                }
            }
        }
        return freeNumber;
    }

    public static String getGiftLink() {
        return PreferenceStore.instance().getString("giftlink", LocaleHelper.getDefaultFGLinkClassifiedByLocale());
    }

    public static String getGiftLinkInMyOrder() {
        return PreferenceStore.instance().getString("giftlink_my_order", "");
    }

    public static String getInkLink() {
        return PreferenceStore.instance().getString("inklink", LocaleHelper.getDefaultINKLinkClassifiedByLocale());
    }

    public static String getInkLinkInMyOrder() {
        return PreferenceStore.instance().getString("inklink_my_order", "");
    }

    public static String getInkcardsPcaMdDrawer() {
        return PreferenceStore.instance().getString("inkcards_pca_md_drawer", "");
    }

    /**
     * isInvite selects "invite_earn", otherwise "reward". Every failure path gives an empty
     * string: no rule, a missing key, or a getString error.
     */
    public static String getInviteAndEarnRule(boolean isInvite) {
        String inviteEarn = "";
        if (inviteLinkRule == null) {
            return inviteEarn;
        } else if (isInvite && inviteLinkRule.has("invite_earn")) {
            try {
                inviteEarn = inviteLinkRule.getString("invite_earn");
                return inviteEarn;
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else if (!isInvite && inviteLinkRule.has("reward")) {
            try {
                inviteEarn = inviteLinkRule.getString("reward");
                return inviteEarn;
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    public static String getKlarnaChannel() {
        // Default "bt" applies until applyServerConfig stores bc_or_bt_klarna_switch.
        return PreferenceStore.instance().getString("bc_or_bt_klarna_switch", "bt");
    }

    public static int getJalvafenMerchantId() {
        // -1 means "unset". applyServerConfig stores any non-null value but passes it to
        // DeviceDataUtil only when it is above -1.
        return PreferenceStore.instance().getInt("jalvafen_merchant_id", -1);
    }

    public static boolean getMcTogglePromoCode() {
        return PreferenceStore.instance().getBoolean("mc_toggle_promo_code", false);
    }

    public static String getNameForCanvasDrawer() {
        // The drawer names default to localized strings, and applyServerConfig overwrites them
        // from the "consts" block.
        return PreferenceStore.instance().getString("deluxe_canvas_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_CANVAS));
    }

    public static String getNameForMagnetDrawer() {
        return PreferenceStore.instance().getString("magnet_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_MAKE_MY_MAGNET));
    }

    public static String getNameForMaskDrawer() {
        return PreferenceStore.instance().getString("mask_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_MASK));
    }

    public static String getNameForNotebookDrawer() {
        return PreferenceStore.instance().getString("notebook_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_NOTEBOOK));
    }

    public static String getNameForNordeVioDrawer() {
        return PreferenceStore.instance().getString("mask_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_NORDEVIO));
    }

    public static String getOrderAov() {
        return orderAov;
    }

    public static String getPBLink() {
        return PreferenceStore.instance().getString("pblink", LocaleHelper.getDefaultPBLinkClassifiedByLocale());
    }

    public static String getPBLinkInMyOrder() {
        return PreferenceStore.instance().getString("pblink_my_order", "");
    }

    public static String getPCOverlayUrl() {
        return PreferenceStore.instance().getString("pcpromo_select_size_po_url", "");
    }

    public static boolean getPCUTogglePromoCode() {
        return PreferenceStore.instance().getBoolean("pcu_toggle_promo_code", false);
    }

    public static String getPTLink() {
        return PreferenceStore.instance().getString("ptlink", LocaleHelper.getDefaultPTLinkClassifiedByLocale());
    }

    public static String getPTLinkInMyOrder() {
        return PreferenceStore.instance().getString("ptlink_my_order", "");
    }

    public static JSONArray getPasswordRequirement() {
        return passwordRequirement;
    }

    public static String getPasswordRequirementErrMsg() {
        return passwordRequirementErrMsg;
    }

    public static ArrayList<String> getPaymentMethods() {
        return paymentMethods;
    }

    /**
     * When the cache is empty, parses the stored JSON string and caches the result. If nothing is
     * stored or parsing fails, it returns null and tries again on the next call.
     */
    public static BannerConfig getPersonalNoteInfo() {
        if (personalNoteInfo == null) {
            String infoStr = PreferenceStore.instance().getString("custom_message_info", "");
            if (!TextUtils.isEmpty(infoStr)) {
                try {
                    JSONObject infoJSON = new JSONObject(infoStr);
                    personalNoteInfo = BannerConfig.convert(infoJSON);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return personalNoteInfo;
    }

    public static JSONArray getPhotoSources() {
        return photoSources;
    }

    /**
     * Returns null when there is no model or its JSON is empty; otherwise returns the model's raw
     * result string. trackPriceTestAbResult reports null as "defaultA".
     */
    public static String getPriceABResult() {
        FPABTestRepository.ABTestModel abModel = FPABTestRepository.getABTestModel("print_4x6_price_experiment_v2");
        if (abModel == null || TextUtils.isEmpty(abModel.getJsonString())) {
            return null;
        }
        return abModel.getAbResult();
    }

    /**
     * Charges only the units beyond the row's free count, floored at zero. Example: row 1–50 at
     * 0.29 with free 2 and quantity 10 gives 0.29 × 8 = 2.32. Quantity 1 gives max(0, -1) = 0, so
     * 0. A quantity outside every row, or a global table that is not yet loaded, also gives 0.
     */
    public static float getPrintPrice(String size, int quantity, FPABTestRepository.ABTestModel abPriceModel) {
        float itemPrice = 0.0f;

        if (priceTable != null) {
            ArrayList<PrintPriceEntry> prices = getPrintPrices(size, abPriceModel);
            if (prices == null) {
                return itemPrice;
            }

            for (int i = 0; i < prices.size(); i++) {
                PrintPriceEntry priceEntry = prices.get(i);
                if (quantity >= priceEntry.min && quantity <= priceEntry.max) {
                    return priceEntry.price * Math.max(0, quantity - priceEntry.free);
                }
            }
        }
        return itemPrice;
    }

    /**
     * Maps the device-type ordinal to one of three drawable URIs. Every ordinal other than 0 and 2
     * gets the last one.
     */
    public static String getRewardsWelcomeUrl() {
        int deviceType = LogStringHelpers.getDeviceTypeOrdinal();
        if (deviceType == 0) {
            return "drawable://2131232239";
        }
        if (deviceType == 2) {
            return "drawable://2131232238";
        }

        return "drawable://2131232240";
    }

    /**
     * Returns -1 when no estimate has loaded, for an unlisted kind, or when a part is not a
     * number. Example: "std" = "3-5" gives StdMin 3 and StdMax 5, since index 0 is before the dash
     * and index 1 after it.
     */
    public static int getShippingDay(ShippingDayKind day) {
        if (shippingEstimate == null) {
            return -1;
        }
        try {
            if (day == ShippingDayKind.FBYShippingDayStdMin) {
                return Integer.parseInt(shippingEstimate.get("std").split("-")[0]);
            } else if (day == ShippingDayKind.FBYShippingDayStdMax) {
                return Integer.parseInt(shippingEstimate.get("std").split("-")[1]);
            } else if (day == ShippingDayKind.FBYShippingDayExpMin) {
                return Integer.parseInt(shippingEstimate.get("exp").split("-")[0]);
            } else if (day == ShippingDayKind.FBYShippingDayExpMax) {
                return Integer.parseInt(shippingEstimate.get("exp").split("-")[1]);
            } else if (day == ShippingDayKind.FBYShippingDayElvStdMin) {
                String estimate = shippingEstimate.get("elv_std");
                if (estimate != null && !estimate.isEmpty()) {
                    return Integer.parseInt(estimate.split("-")[0]);
                }
                // Without a non-empty "elv_std", the built-in range "5-10" applies, giving 5 as
                // the minimum and 10 as the maximum below.
                return Integer.parseInt("5-10".split("-")[0]);
            } else if (day == ShippingDayKind.FBYShippingDayElvStdMax) {
                String estimate = shippingEstimate.get("elv_std");
                if (estimate != null && !estimate.isEmpty()) {
                    return Integer.parseInt(estimate.split("-")[1]);
                }
                return Integer.parseInt("5-10".split("-")[1]);
            } else if (day == ShippingDayKind.FBYShippingDayElvExpMin) {
                String estimate = shippingEstimate.get("elv_exp");
                if (estimate != null && !estimate.isEmpty()) {
                    return Integer.parseInt(estimate.split("-")[0]);
                }
                // The expedited variant falls back to "7-12", giving 7 and 12.
                return Integer.parseInt("7-12".split("-")[0]);
            } else if (day == ShippingDayKind.FBYShippingDayElvExpMax) {
                String estimate = shippingEstimate.get("elv_exp");
                if (estimate != null && !estimate.isEmpty()) {
                    return Integer.parseInt(estimate.split("-")[1]);
                }
                return Integer.parseInt("7-12".split("-")[1]);
            } else if (day == ShippingDayKind.FBYShippingDayElvExtraDay) {
                // Uses the stored value when the key exists, else "7". A non-numeric stored value
                // ends in the -1 below.
                return Integer.parseInt(shippingEstimate.containsKey("elv_extra_days") ? shippingEstimate.get("elv_extra_days") : "7");
            } else {
                return -1;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns the unit price of the row that covers a quantity of 10, ignoring free units.
     * Example: a 1–50 row at 0.29 gives 0.29. Returns 0 when no row covers 10 or no table has
     * loaded.
     */
    public static float getSinglePrice(String size) {
        float itemPrice = 0.0f;
        if (priceTable != null) {
            ArrayList<PrintPriceEntry> prices = getPrintPrices(size, FPABTestRepository.getABTestModel("print_4x6_price_experiment_v2"));
            if (prices == null) {
                return itemPrice;
            }
            for (int i = 0; i < prices.size(); i++) {
                PrintPriceEntry priceEntry = prices.get(i);
                if (10 >= priceEntry.min && 10 <= priceEntry.max) {
                    return priceEntry.price;
                }
            }
        }
        return itemPrice;
    }

    public static int getSmsFrequencySessions() {
        // Default 2 matches the fallback applyServerConfig uses when it reads
        // sms_frequency_sessions.
        return PreferenceStore.instance().getInt(SMS_FREQUENCY_SESSIONS, 2);
    }

    public static String getSpaceColor() {
        return spaceColor;
    }

    public static String getSweepStakeTermsUrl() {
        return sweepStakeTermsUrl;
    }

    public static String getTeresaOverlayUrl() {
        return PreferenceStore.instance().getString("teresa_select_size_po_url", "");
    }

    public static boolean getToggleEmailCheck() {
        return PreferenceStore.instance().getBoolean("email_check_switch", false);
    }

    public static boolean getTogglePromoCode() {
        return PreferenceStore.instance().getBoolean("toggle_promo_code", false);
    }

    public static void setJalvafenMerchantId(int jalvafenMerchantId) {
        // PreferenceStore.putInt takes the value first and the key second, the reverse of
        // putBoolean and putString.
        PreferenceStore.instance().putInt(jalvafenMerchantId, "jalvafen_merchant_id");
    }

    public static void setSmsFrequencySessions(int smsFrequencySessions) {
        PreferenceStore.instance().putInt(smsFrequencySessions, SMS_FREQUENCY_SESSIONS);
    }

    /**
     * Checks only the global table, never the B-test table, and saveRetroPrintToggle relies on it.
     */
    public static boolean hasPrice(String sizeType) {
        return priceTable != null && priceTable.get(sizeType) != null;
    }

    /**
     * Reads the nested custom_message_info object. When it is present, the parsed note and its
     * stored string are both replaced. When it is absent, both are cleared so that an older note
     * does not come back on the next launch.
     */
    public static void saveCustomMessageInfo(JSONObject infoJSON) {
        JSONObject customMessageInfoJSON = infoJSON.optJSONObject("custom_message_info");
        if (customMessageInfoJSON != null) {
            personalNoteInfo = BannerConfig.convert(customMessageInfoJSON);
            PreferenceStore.instance().putString("custom_message_info", customMessageInfoJSON.toString());
        } else {
            personalNoteInfo = null;
            PreferenceStore.instance().remove("custom_message_info");
        }
    }

    public static boolean is3DSEnabled() {
        // Outside the US only; a stored true is ignored for US users.
        return !LocaleHelper.isUS() && PreferenceStore.instance().getBoolean("switch_3ds", false);
    }

    public static boolean isAmplitudeEnable() {
        // Defaults to true when nothing has been stored, the same default applyServerConfig uses
        // when the key is missing.
        return PreferenceStore.instance().getBoolean("switch_amplitude", true);
    }

    public static boolean isClientAppsFlyerDisable() {
        return PreferenceStore.instance().getBoolean("client_appsflyer_disable", false);
    }

    public static boolean isClientAppsFlyerPurchaseEventEnable() {
        // True only while client-side tracking is not disabled and the stored s2s flag is true,
        // which is also its default when never written.
        return !isClientAppsFlyerDisable() && PreferenceStore.instance().getBoolean("client_appsflyer_s2s_disable", true);
    }

    public static boolean isClientFirebaseDisable() {
        return PreferenceStore.instance().getBoolean("client_firebase_disable", false);
    }

    public static boolean isConductPolicyOn() {
        return conductPolicySwitch;
    }

    public static boolean isFaceDetectionEnabled() {
        return PreferenceStore.instance().getBoolean("FaceDetectionEnable", false);
    }

    public static boolean isPCEnabled() {
        // US only, and off until the server sends the switch. isTeresaEnabled below follows the
        // same pattern.
        return LocaleHelper.isUS() && PreferenceStore.instance().getBoolean("pcpromo_select_size_po_switch", false);
    }

    /**
     * Matches ignoring case. Returns false for an empty code or when no list has loaded.
     */
    public static boolean isPickupPromoCode(String promoCode) {
        if (!TextUtils.isEmpty(promoCode) && pickupPromoCodes != null && pickupPromoCodes.length() > 0) {
            for (int i = 0; i < pickupPromoCodes.length(); i++) {
                String pickupPromoCode = pickupPromoCodes.optString(i);
                if (promoCode.equalsIgnoreCase(pickupPromoCode)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public static boolean isReady() {
        // parsePriceTable never returns null, so after the first apply this stays true even when
        // the response had no priceTable and every price is 0.
        return priceTable != null;
    }

    public static boolean isRetroPrintToggledOn() {
        // Reads storage only on the first call; later calls return the cached value.
        if (retroToggle == null) {
            retroToggle = PreferenceStore.instance().getBoolean("retro_toggle", false);
        }
        return retroToggle;
    }

    public static boolean isTeresaEnabled() {
        return LocaleHelper.isUS() && PreferenceStore.instance().getBoolean("teresa_select_size_po_switch", false);
    }

    public static boolean iskSweepStakeSwitchOn() {
        return sweepStakeSwitch;
    }

    public static void set3DSEnabled(boolean enable) {
        PreferenceStore.instance().putBoolean("switch_3ds", enable);
    }

    public static void setAmpilitudeEnable(boolean enable) {
        // Updates the live analytics flag first, so the change takes effect before it is
        // persisted.
        AnalyticsEvents.setAmplitudeTrackOpen(enable);
        PreferenceStore.instance().putBoolean("switch_amplitude", enable);
    }

    public static void setClientAppsFlyerDisable(boolean enable) {
        // Reads the stored flag before the write below, so anonymizeUser(true) runs only when the
        // flag goes from not disabled to disabled. Passing false does not undo it.
        if (!isClientAppsFlyerDisable() && enable && AppsFlyerLib.getInstance() != null) {
            AppsFlyerLib.getInstance().anonymizeUser(enable);
        }
        PreferenceStore.instance().putBoolean("client_appsflyer_disable", enable);
    }

    @SuppressLint("MissingPermission")
    public static void setClientFirebaseDisable(boolean enable) {
        // Turns collection off only when the flag goes to disabled, but turns it on again every
        // time false is passed. The old flag is read before putBoolean updates it.
        if (!isClientFirebaseDisable() && enable) {
            FirebaseAnalytics.getInstance(PurpleRainApp.getLastInstance()).setAnalyticsCollectionEnabled(false);
        }
        if (!enable) {
            FirebaseAnalytics.getInstance(PurpleRainApp.getLastInstance()).setAnalyticsCollectionEnabled(true);
        }
        PreferenceStore.instance().putBoolean("client_firebase_disable", enable);
    }

    public static void setKlarnaChannel(String channel) {
        PreferenceStore.instance().putString("bc_or_bt_klarna_switch", channel);
    }

    public static void setMcTogglePromoCode(boolean enable) {
        PreferenceStore.instance().putBoolean("mc_toggle_promo_code", enable);
    }

    public static void setPCUTogglePromoCode(int enable) {
        // Only 1 counts as on; 0, 2 or -1 all store false. setTogglePromoCode below follows the
        // same rule.
        boolean isOpen = true;
        if (enable != 1) {
            isOpen = false;
        }
        PreferenceStore.instance().putBoolean("pcu_toggle_promo_code", isOpen);
    }

    public static void setRemind10PhotosDeeplink(boolean enable) {
    }

    public static void setShowFreePrintYourWorldIcon(boolean isShow) {
        PreferenceStore.instance().putBoolean("show_your_world_icon", isShow);
    }

    public static void setToggleEmailCheck(boolean enable) {
        PreferenceStore.instance().putBoolean("email_check_switch", enable);
    }

    public static void setTogglePromoCode(int enable) {
        boolean isOpen = true;
        if (enable != 1) {
            isOpen = false;
        }
        PreferenceStore.instance().putBoolean("toggle_promo_code", isOpen);
    }

    public static boolean showFCLinkInDrawer() {
        return PreferenceStore.instance().getBoolean("show_fclink_in_drawer", true);
    }

    public static boolean showFCLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean("show_fclink_in_my_order", true);
    }

    public static boolean showGiftLinkInDrawer() {
        return PreferenceStore.instance().getBoolean("show_giftlink_in_drawer", true);
    }

    public static boolean showGiftLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean("show_giftlink_in_my_order", true);
    }

    public static boolean showInkLinkInDrawer() {
        return PreferenceStore.instance().getBoolean("show_inklink_in_drawer", true);
    }

    public static boolean showInkLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean("show_inklink_in_my_order", true);
    }

    public static boolean showPBLinkInDrawer() {
        return PreferenceStore.instance().getBoolean("show_pblink_in_drawer", true);
    }

    public static boolean showPBLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean("show_pblink_in_my_order", true);
    }

    public static boolean showPTLinkInDrawer() {
        return PreferenceStore.instance().getBoolean("show_ptlink_in_drawer", true);
    }

    public static boolean showPTLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean("show_ptlink_in_my_order", true);
    }

    public static boolean showSplitCart() {
        return PreferenceStore.instance().getBoolean("split_cart_switch", false);
    }

    /**
     * Applies one config response. Everything runs in a single try, so an exception from a
     * throwing get* call, such as a non-array paymentMethods, stops every later step, including
     * the price table and the save. Keys differ when absent: some reset to a default, while others
     * keep the previous value. isSave is false when restorePriceTable replays a cached copy, so
     * the cache is not rewritten.
     */
    public static void applyServerConfig(JSONObject response, boolean isSave) {
        if (response != null) {
            try {
                cancelReasons = response.optJSONArray("list_cancel_reason");
                if (response.has("passwordRequirement")) {
                    passwordRequirement = response.optJSONArray("passwordRequirement");
                }
                if (response.has("passwordRequirementErrMsg")) {
                    passwordRequirementErrMsg = response.optString("passwordRequirementErrMsg");
                }
                if (response.has("passwordRequirementMin")) {
                    passwordRequirementMin = response.optInt("passwordRequirementMin");
                }
                // A missing key turns the toggle off rather than keeping its last value; the PCU
                // toggle below behaves the same.
                if (response.has("toggle_promo_code")) {
                    setTogglePromoCode(response.optInt("toggle_promo_code", 0));
                } else {
                    setTogglePromoCode(0);
                }
                if (response.has("pcu_toggle_promo_code")) {
                    setPCUTogglePromoCode(response.optInt("pcu_toggle_promo_code", 0));
                } else {
                    setPCUTogglePromoCode(0);
                }
                setMcTogglePromoCode(JsonUtil.optBoolean(response, "mc_toggle_promo_code", false));
                // A missing key resets to false, which turns Firebase collection back on through
                // setClientFirebaseDisable.
                if (response.has("client_firebase_disable")) {
                    setClientFirebaseDisable(AppUtils.optBoolean(response, "client_firebase_disable", false));
                } else {
                    setClientFirebaseDisable(false);
                }
                if (response.has("switch_amplitude")) {
                    setAmpilitudeEnable(AppUtils.optBoolean(response, "switch_amplitude", true));
                } else {
                    setAmpilitudeEnable(true);
                }
                if (response.has("client_appsflyer_disable")) {
                    setClientAppsFlyerDisable(AppUtils.optBoolean(response, "client_appsflyer_disable", false));
                } else {
                    setClientAppsFlyerDisable(false);
                }
                // Unlike its neighbours, this flag is written only when present, so a missing key
                // keeps the stored value.
                if (response.has("client_appsflyer_s2s_disable")) {
                    PreferenceStore.instance().putBoolean("client_appsflyer_s2s_disable", AppUtils.optBoolean(response, "client_appsflyer_s2s_disable", true));
                }
                if (response.has("email_check_switch")) {
                    setToggleEmailCheck(AppUtils.optBoolean(response, "email_check_switch", false));
                } else {
                    setToggleEmailCheck(false);
                }

                liveChatEnabled = JsonUtil.optBoolean(response, "switch_enable_livechat", false);
                LiveChatManager.setLiveChartOpen(JsonUtil.optBoolean(response, "switch_enable_livechat", false));

                // isNull is true both for a missing key and for JSON null, and in either case the
                // stored merchant id is kept.
                if (!response.isNull("jalvafen_merchant_id")) {
                    int jalvafenMerchantId = response.optInt("jalvafen_merchant_id", -1);
                    setJalvafenMerchantId(jalvafenMerchantId);
                    if (jalvafenMerchantId > -1) {
                        DeviceDataUtil.initJalvafenMarchantId(jalvafenMerchantId);
                    }
                }
                // The count is stored and also pushed to AttentiveManager immediately, so both use
                // the same value.
                if (!response.isNull("sms_frequency_sessions")) {
                    int smsFrequencySessions = response.optInt("sms_frequency_sessions", 2);
                    setSmsFrequencySessions(smsFrequencySessions);
                    AttentiveManager.getInstance().setFrequency(smsFrequencySessions);
                }
                // A missing switch_3ds stores false, and is3DSEnabled then reports false in every
                // locale.
                if (response.has("switch_3ds")) {
                    set3DSEnabled(AppUtils.optBoolean(response, "switch_3ds", false));
                } else {
                    set3DSEnabled(false);
                }
                if (response.has("teresa_select_size_po_switch")) {
                    boolean isEnable = AppUtils.optBoolean(response, "teresa_select_size_po_switch", false);
                    PreferenceStore.instance().putBoolean("teresa_select_size_po_switch", isEnable);
                } else {
                    PreferenceStore.instance().putBoolean("teresa_select_size_po_switch", false);
                }
                // A present but empty URL, or no key at all, removes the stored URL, and the
                // getter then returns an empty string.
                if (response.has("teresa_select_size_po_url")) {
                    String url = response.optString("teresa_select_size_po_url");
                    if (TextUtils.isEmpty(url)) {
                        PreferenceStore.instance().remove("teresa_select_size_po_url");
                    } else {
                        PreferenceStore.instance().putString("teresa_select_size_po_url", url);
                    }
                } else if (TextUtils.isEmpty(null)) {
                    PreferenceStore.instance().remove("teresa_select_size_po_url");
                } else {
                    PreferenceStore.instance().putString("teresa_select_size_po_url", null);
                }

                if (response.has("pcpromo_select_size_po_switch")) {
                    boolean isEnable = AppUtils.optBoolean(response, "pcpromo_select_size_po_switch", false);
                    PreferenceStore.instance().putBoolean("pcpromo_select_size_po_switch", isEnable);
                } else {
                    PreferenceStore.instance().putBoolean("pcpromo_select_size_po_switch", false);
                }
                if (response.has("pcpromo_select_size_po_url")) {
                    String url = response.optString("pcpromo_select_size_po_url");
                    if (TextUtils.isEmpty(url)) {
                        PreferenceStore.instance().remove("pcpromo_select_size_po_url");
                    } else {
                        PreferenceStore.instance().putString("pcpromo_select_size_po_url", url);
                    }
                } else if (TextUtils.isEmpty(null)) {
                    PreferenceStore.instance().remove("pcpromo_select_size_po_url");
                } else {
                    PreferenceStore.instance().putString("pcpromo_select_size_po_url", null);
                }

                // With no key, the overlay URL is set to null in AddressManager.
                if (response.has("facility_info_po")) {
                    AddressManager.getInstance().setFacilityInfoOverlayUrl(response.optString("facility_info_po"));
                } else {
                    AddressManager.getInstance().setFacilityInfoOverlayUrl(null);
                }
                if (response.has("facility_restriction_po")) {
                    String url = response.optString("facility_restriction_po");
                    if (TextUtils.isEmpty(url)) {
                        PreferenceStore.instance().remove("facility_restriction_po");
                    } else {
                        PreferenceStore.instance().putString("facility_restriction_po", url);
                    }
                } else if (TextUtils.isEmpty(null)) {
                    PreferenceStore.instance().remove("facility_restriction_po");
                } else {
                    PreferenceStore.instance().putString("facility_restriction_po", null);
                }

                // orderAov becomes "" when the key is absent.
                orderAov = response.optString(ORDERS_AOV);
                ThirdPartLoginConfig.applyRemoteConfig(response);
                if (response.has("show_your_world_icon")) {
                    setShowFreePrintYourWorldIcon(AppUtils.optBoolean(response, "show_your_world_icon", false));
                } else {
                    setShowFreePrintYourWorldIcon(false);
                }

                ConcurrentHashMap<String, List<Integer>> concurrentHashMap = LayoutCache.layouts;
                // Passes the exclude_char_ranges object, or null when it is absent, to
                // LayoutCache.
                LayoutCache.load(response.optJSONObject("exclude_char_ranges"));

                AddressManager.getInstance().setToggleSsBusinessAddress(AppUtils.optBoolean(response, "ss_business_address", false));
                AddressManager.getInstance().setStreetAutoComplete(AppUtils.optBoolean(response, "usstreet_autocomplete_switch", true));
                PreferenceStore.instance().putBoolean("cc_luhn_test_enabled", AppUtils.optBoolean(response, "cc_luhn_test_enabled", false));
                // The getters default these link flags to true, but here an absent key stores
                // false. After the first apply, a link row shows only when the server asks for it.
                PreferenceStore.instance().putBoolean("show_pblink_in_drawer", AppUtils.optBoolean(response, "show_pblink_in_drawer", false));
                PreferenceStore.instance().putBoolean("show_ptlink_in_drawer", AppUtils.optBoolean(response, "show_ptlink_in_drawer", false));
                PreferenceStore.instance().putBoolean("show_inklink_in_drawer", AppUtils.optBoolean(response, "show_inklink_in_drawer", false));
                PreferenceStore.instance().putBoolean("show_fclink_in_drawer", AppUtils.optBoolean(response, "show_fclink_in_drawer", false));
                PreferenceStore.instance().putBoolean("show_giftlink_in_drawer", AppUtils.optBoolean(response, "show_giftlink_in_drawer", false));
                PreferenceStore.instance().putBoolean("show_pblink_in_my_order", AppUtils.optBoolean(response, "show_pblink_in_my_order", false));
                PreferenceStore.instance().putBoolean("show_ptlink_in_my_order", AppUtils.optBoolean(response, "show_ptlink_in_my_order", false));
                PreferenceStore.instance().putBoolean("show_inklink_in_my_order", AppUtils.optBoolean(response, "show_inklink_in_my_order", false));
                PreferenceStore.instance().putBoolean("show_fclink_in_my_order", AppUtils.optBoolean(response, "show_fclink_in_my_order", false));
                PreferenceStore.instance().putBoolean("show_giftlink_in_my_order", AppUtils.optBoolean(response, "show_giftlink_in_my_order", false));
                // Stores 14 when show_rate_days is missing.
                PreferenceStore.instance().putInt(response.optInt("show_rate_days", 14), "show_rate_days");
                PreferenceStore.instance().putBoolean("write_smartystreets_log", AppUtils.optBoolean(response, "write_smartystreets_log", true));
                AddressManager.getInstance().setSmartStreetEnable(AppUtils.optBoolean(response, "check_smartystreets_api", true));
                AddressManager.getInstance().setCraftyClickEnable(AppUtils.optBoolean(response, "switch_check_crafty_clicks", true));
                PreferenceStore.instance().putBoolean("smartystreets_freeform_enable", AppUtils.optBoolean(response, "smartystreets_freeform_enable", false));
                List cartItems = Cart.getInstance().getItems();
                setFaceDetectionEnabled(AppUtils.optBoolean(response, "fp_facedetection_on", false));
                PreferenceStore.instance().putBoolean("split_cart_switch", JsonUtil.optBoolean(response, "split_cart_switch", false));
                // These link strings are written only when present and non-empty and are never
                // removed. An older value, or the getter's locale default, stays in place
                // otherwise.
                if (response.has("pblink")) {
                    if (!TextUtils.isEmpty(response.optString("pblink"))) {
                        PreferenceStore.instance().putString("pblink", response.optString("pblink"));
                    }
                }
                if (response.has("ptlink")) {
                    if (!TextUtils.isEmpty(response.optString("ptlink"))) {
                        PreferenceStore.instance().putString("ptlink", response.optString("ptlink"));
                    }
                }
                if (response.has("inklink")) {
                    if (!TextUtils.isEmpty(response.optString("inklink"))) {
                        PreferenceStore.instance().putString("inklink", response.optString("inklink"));
                    }
                }
                if (response.has("inkcards_pca_md_drawer")) {
                    if (!TextUtils.isEmpty(response.optString("inkcards_pca_md_drawer"))) {
                        PreferenceStore.instance().putString("inkcards_pca_md_drawer", response.optString("inkcards_pca_md_drawer"));
                    }
                }
                if (response.has("giftlink")) {
                    if (!TextUtils.isEmpty(response.optString("giftlink"))) {
                        PreferenceStore.instance().putString("giftlink", response.optString("giftlink"));
                    }
                }
                if (response.has("fclink")) {
                    if (!TextUtils.isEmpty(response.optString("fclink"))) {
                        PreferenceStore.instance().putString("fclink", response.optString("fclink"));
                    }
                }
                if (response.has("pblink_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("pblink_my_order"))) {
                        PreferenceStore.instance().putString("pblink_my_order", response.optString("pblink_my_order"));
                    }
                }
                if (response.has("ptlink_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("ptlink_my_order"))) {
                        PreferenceStore.instance().putString("ptlink_my_order", response.optString("ptlink_my_order"));
                    }
                }
                if (response.has("inklink_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("inklink_my_order"))) {
                        PreferenceStore.instance().putString("inklink_my_order", response.optString("inklink_my_order"));
                    }
                }
                if (response.has("giftlink_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("giftlink_my_order"))) {
                        PreferenceStore.instance().putString("giftlink_my_order", response.optString("giftlink_my_order"));
                    }
                }
                if (response.has("fclink_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("fclink_my_order"))) {
                        PreferenceStore.instance().putString("fclink_my_order", response.optString("fclink_my_order"));
                    }
                }
                if (response.has("backprinting_support_size")) {
                    if (!TextUtils.isEmpty(response.optString("backprinting_support_size"))) {
                        PreferenceStore.instance().putString("backprinting_support_size", response.optString("backprinting_support_size"));
                    }
                }
                if (response.has("get_pb_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("get_pb_my_order"))) {
                        PreferenceStore.instance().putString("get_pb_my_order", response.optString("get_pb_my_order"));
                    }
                }
                if (response.has("get_pt_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("get_pt_my_order"))) {
                        PreferenceStore.instance().putString("get_pt_my_order", response.optString("get_pt_my_order"));
                    }
                }
                if (response.has("get_fc_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("get_fc_my_order"))) {
                        PreferenceStore.instance().putString("get_fc_my_order", response.optString("get_fc_my_order"));
                    }
                }
                if (response.has("get_ink_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("get_ink_my_order"))) {
                        PreferenceStore.instance().putString("get_ink_my_order", response.optString("get_ink_my_order"));
                    }
                }
                if (response.has("get_gift_my_order")) {
                    if (!TextUtils.isEmpty(response.optString("get_gift_my_order"))) {
                        PreferenceStore.instance().putString("get_gift_my_order", response.optString("get_gift_my_order"));
                    }
                }
                // Keeps the previous pickup list when the key is missing or null.
                if (!response.isNull("pickup_promo_codes")) {
                    pickupPromoCodes = response.optJSONArray("pickup_promo_codes");
                }
                if (response.has("MinimalVersion")) {
                    VersionChecker.setSupportedMininumVersion(response.optString("MinimalVersion"));
                }
                if (response.has("fp_space_color")) {
                    // Because has() is checked first, the fallback "#000000" applies only when the
                    // value itself is null.
                    spaceColor = response.optString("fp_space_color", "#000000");
                }
                if (response.has("LocalUploadNum")) {
                    UploadCounter.setLocalUploadNumber(response.optInt("LocalUploadNum"));
                }
                if (response.has("ServerUploadNum")) {
                    UploadCounter.setServerUploadNumber(response.optInt("ServerUploadNum"));
                }
                // Builds a new map and swaps it in whole, so keys missing from this response's
                // estimate object disappear from getShippingDay.
                if (response.has("shippingEstimate")) {
                    JSONObject estimates = response.optJSONObject("shippingEstimate");
                    if (estimates != null) {
                        HashMap<String, String> newEstimates = new HashMap<String, String>();
                        JSONArray names = estimates.names();
                        for (int i = 0; i < names.length(); i++) {
                            String key = (String) names.get(i);
                            String value = estimates.getString(key);
                            newEstimates.put(key, value);
                        }
                        shippingEstimate = newEstimates;
                    }
                }
                if (response.has("addressLimits")) {
                    JSONObject lim = response.optJSONObject("addressLimits");
                    AddressManager.getInstance().setAddressFieldLimits(lim);
                }
                if (response.has("blockZips")) {
                    JSONArray zips = response.optJSONArray("blockZips");
                    AddressManager.getInstance().setBlockZips(zips);
                }
                if (response.has("international_addr_select")) {
                    boolean international = JsonUtil.optBoolean(response, "international_addr_select", false);
                    AddressManager.getInstance().setInternationalEnable(international);
                }
                // countryList is assigned before setCountryList. If that call throws, the field
                // keeps the new object while AddressManager gets null.
                if (response.has("country_list")) {
                    try {
                        countryList = response.optJSONObject("country_list");
                        AddressManager.getInstance().setCountryList(countryList);
                    } catch (Exception e) {
                        AddressManager.getInstance().setCountryList(null);
                    }
                }
                if (response.has("paymentMethods")) {
                    // getJSONArray and getString throw when the shape is wrong, ending the whole
                    // apply. A valid ["Card","PayPal"] becomes ["card","paypal"].
                    JSONArray methodsJSON = response.getJSONArray("paymentMethods");
                    ArrayList<String> newMethods = new ArrayList<String>();
                    for (int i = 0; i < methodsJSON.length(); i++) {
                        String methodStr = methodsJSON.getString(i);
                        // toLowerCase() uses the device's default locale.
                        String method = methodStr.toLowerCase();
                        newMethods.add(method);
                    }
                    paymentMethods = newMethods;
                }
                if (response.has("bc_or_bt_klarna_switch")) {
                    setKlarnaChannel(response.getString("bc_or_bt_klarna_switch"));
                }

                DrawerItemHelper instance = DrawerItemHelper.INSTANCE;
                JSONArray optJSONArray = response.optJSONArray("drawer_list");
                JSONObject optJSONObject = response.optJSONObject("drawer_list_highlight");
                instance.getClass();
                // The drawer list and highlight are passed even when null, so DrawerItemHelper
                // runs on every apply.
                DrawerItemHelper.onDrawerListReady(optJSONObject, optJSONArray);
                AppUtils.optBoolean(response, "remind", false);
                // The same action map goes to both address helpers so they agree.
                if (response.has("address_validation_action")) {
                    JSONObject map = response.optJSONObject("address_validation_action");
                    AddressManager.getInstance().setAddressValidationMap(map);
                    SmartyStreetsAPIHelper.getsInstance().updateAddressValidationMap(map);
                }
                if (response.has("address_validation_dpv")) {
                    JSONObject dpvMap = response.optJSONObject("address_validation_dpv");
                    AddressManager.getInstance().setAddressValidationDpvMap(dpvMap);
                    SmartyStreetsAPIHelper.getsInstance().updateAddressValidationDpvMap(dpvMap);
                }

                // Replaced on every apply. A missing priceTable key yields an empty map, so every
                // price becomes 0 while isReady stays true.
                priceTable = parsePriceTable(response.optJSONObject("priceTable"));
                // Must follow the table assignment, since the toggle reads hasPrice on the new
                // table.
                saveRetroPrintToggle();

                // The response key is spelled "radialReferals".
                if (response.has("radialReferals")) {
                    radialReferrals = response.getJSONArray("radialReferals");
                    AddressManager.getInstance().setKnownFromList(radialReferrals);
                }

                if (response.has("inAppMsg")) {
                    try {
                        JSONObject inAppMsg = response.getJSONObject("inAppMsg");

                        // A stored "0" is the start value, so the first message with any positive
                        // timestamp passes the check. Long.parseLong throws on a non-numeric
                        // timestamp, and the catch below only logs it.
                        String lastTimeStamp = PreferenceStore.instance().getString("timestamp", "0");
                        String timeStamp = inAppMsg.getString("timestamp");
                        final boolean shouldCloseApp = inAppMsg.has("block") && inAppMsg.getBoolean("block");

                        // Only a newer message is shown, unless it blocks the app.
                        if (Long.parseLong(timeStamp) > Long.parseLong(lastTimeStamp) || shouldCloseApp) {
                            // The timestamp is saved before the dialog is built, so a failure
                            // later in this block still marks the message as seen.
                            PreferenceStore.instance().putString("timestamp", timeStamp);
                            JSONArray buttons = inAppMsg.getJSONArray("buttons");
                            // Both arrays have one extra slot at the end: names gets the cancel
                            // label, and values stays null there.
                            String[] names = new String[buttons.length() + 1];
                            final String[] values = new String[buttons.length() + 1];
                            for (int i = 0; i < buttons.length(); i++) {
                                names[i] = buttons.getJSONObject(i).getString("name");
                                values[i] = buttons.getJSONObject(i).getString("url");
                            }

                            names[buttons.length()] = inAppMsg.getString("cancelButton");

                            final BaseActivity activity = BaseActivity.getLastPossibleActivity();

                            if (activity != null) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setCancelable(false);

                                // With at most two link buttons plus cancel, the standard buttons
                                // are used: positive for the first link, neutral for the second,
                                // negative for cancel. Example: one button gives names of length
                                // 2, so it shows positive and negative only.
                                if (names.length <= 3) {
                                    builder.setTitle(inAppMsg.getString("title"));
                                    builder.setMessage(inAppMsg.getString("message"));

                                    // The cancel button's listener receives the block flag; the
                                    // link buttons receive their URLs.
                                    builder.setNegativeButton(names[names.length - 1], new LinkDialogListener(shouldCloseApp));

                                    if (names.length >= 2) {
                                        builder.setPositiveButton(names[0], new LinkDialogListener(values[0]));
                                    }

                                    if (names.length == 3) {
                                        builder.setNeutralButton(names[1], new LinkDialogListener(values[1]));
                                    }
                                } else {
                                    builder.setMessage(inAppMsg.getString("message"));
                                    // Four or more entries use a list instead. Example: three
                                    // buttons give four names, and position 3 is cancel.
                                    builder.setItems(names, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface mDialog, int position) {
                                            try {
                                                // The last position has no URL, so tapping cancel
                                                // never starts an intent. A link with no matching
                                                // app is swallowed by the inner catch.
                                                if (values[position] != null) {
                                                    Intent browseIntent = new Intent("android.intent.action.VIEW");
                                                    browseIntent.setData(Uri.parse(values[position]));
                                                    try {
                                                        activity.startActivity(browseIntent);
                                                    } catch (Exception e) {
                                                    }
                                                }
                                                // Only the cancel row of a blocking message ends the
                                                // process.
                                                if (position == values.length - 1 && shouldCloseApp) {
                                                    System.exit(0);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                // The dialog is shown through postMain because this method can run
                                // on a background thread, as it does from restorePriceTable. Only
                                // create and show happen on the main thread.
                                PurpleRainApp.getLastInstance().postMain(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            builder.create().show();
                                        } catch (Exception e) {
                                        }
                                    }
                                });
                            }
                        } else {
                            // Throws only to jump to the catch below, so an old message is skipped
                            // and the rest of the apply continues.
                            throw new IllegalArgumentException("In App message time stamp is not correct!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response.has("states")) {
                    // getJSONObject throws when the value is not an object, which ends the whole
                    // apply.
                    AddressManager.getInstance().setOutsideStateList(response.getJSONObject("states"));
                }
                if (response.has("ca_states")) {
                    AddressManager.getInstance().setOutsideProvincesList(response.getJSONObject("ca_states"));
                }

                if (response.has("photoSourceArray")) {
                    photoSources = response.optJSONArray("photoSourceArray");
                    // The array goes to AppController only when it has at least one entry. An
                    // empty array is kept in the field but not passed on.
                    if (photoSources != null && photoSources.length() >= 1) {
                        AppController.getInstance().setJsonData(photoSources);
                    }
                }

                // Passed even when absent, in which case loadFinishOverrides gets null.
                JSONObject finishOverrides = response.optJSONObject("default_prints_finish");
                // The overrides don't need the size list, so this thread doesn't build it: its
                // labels read strings that the app context gives only after the region answer.
                SizeTypesHelper sharedController = SizeTypesHelper.instance;
                sharedController.loadFinishOverrides(finishOverrides);

                if (response.has("preload")) {
                    String trayType;
                    // Picks the preload tray key from the device-type ordinal, using the same
                    // 0/2/other split as getRewardsWelcomeUrl.
                    int ordinal = ScreenUtils.checkDeviceType(PurpleRainApp.getLastInstance()).ordinal();
                    if (ordinal == 0) {
                        trayType = "ipad";
                    } else if (ordinal == 2) {
                        trayType = "aspect_ratio_2";
                    } else {
                        trayType = "other";
                    }
                    try {
                        JSONObject preloadSizes = response.optJSONObject("preload");
                        if (preloadSizes != null) {
                            preloadSizes.optJSONArray(trayType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (response.has("consts")) {
                    JSONObject consts = response.optJSONObject("consts");
                    try {
                        // Each drawer name is written only when it differs from the stored value.
                        // Both sides fall back to the same localized string, so an absent name
                        // never writes the default.
                        String name = consts.optString("mug_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_MUG));
                        if (!PreferenceStore.instance().getString("mug_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_MUG)).equals(name)) {
                            PreferenceStore.instance().putString("mug_drawer_item_name", name);
                        }
                    } catch (Exception e) {
                    }
                    try {
                        String name = consts.optString("magnet_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_MAKE_MY_MAGNET));
                        if (!PreferenceStore.instance().getString("magnet_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_MAKE_MY_MAGNET)).equals(name)) {
                            PreferenceStore.instance().putString("magnet_drawer_item_name", name);
                        }
                    } catch (Exception e) {
                    }
                    // The expiry is written on every apply, and 172800 is stored when consts lacks
                    // it; the getter then multiplies by 1000.
                    PreferenceStore.instance().putLong(consts.optLong("magnet_drawer_item_expired_time", 172800), "magnet_drawer_item_expired_time");
                    try {
                        String name = consts.optString("deluxe_canvas_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_CANVAS));
                        if (!PreferenceStore.instance().getString("deluxe_canvas_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_CANVAS)).equals(name)) {
                            PreferenceStore.instance().putString("deluxe_canvas_drawer_item_name", name);
                        }
                    } catch (Exception e) {
                    }
                    PreferenceStore.instance().putLong(consts.optLong("deluxe_canvas_drawer_item_expired_time", 172800), "deluxe_canvas_drawer_item_expired_time");
                    try {
                        String name = consts.optString("blanket_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_BLANKET));
                        if (!PreferenceStore.instance().getString("blanket_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_BLANKET)).equals(name)) {
                            PreferenceStore.instance().putString("blanket_drawer_item_name", name);
                        }
                    } catch (Exception e) {
                    }
                    PreferenceStore.instance().putLong(consts.optLong("blanket_drawer_item_expired_time", 172800), "blanket_drawer_item_expired_time");
                    try {
                        String name = consts.optString("mask_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_MASK));
                        if (!PreferenceStore.instance().getString("mask_drawer_item_name", PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_MASK)).equals(name)) {
                            PreferenceStore.instance().putString("mask_drawer_item_name", name);
                        }
                    } catch (Exception e) {
                    }
                    PreferenceStore.instance().putLong(consts.optLong("mask_drawer_item_expired_time", 172800), "mask_drawer_item_expired_time");
                }
                // The sweepstakes and conduct-policy values below change only when present, so
                // earlier values stay across responses that omit them.
                if (response.has("sweepstakes_tou_switch")) {
                    sweepStakeSwitch = AppUtils.optBoolean(response, "sweepstakes_tou_switch", false);
                }
                if (response.has("sweepstakes_tou_url")) {
                    sweepStakeTermsUrl = response.getString("sweepstakes_tou_url");
                }
                if (response.has("conduct_policy_switch")) {
                    conductPolicySwitch = AppUtils.optBoolean(response, "conduct_policy_switch", false);
                }
                if (response.has("conduct_policy_url")) {
                    conductPolicyUrl = response.getString("conduct_policy_url");
                }
                if (response.has("mug_confirm_notice_texts")) {
                    response.optJSONObject("mug_confirm_notice_texts");
                }
                if (response.has("invite_link_rule")) {
                    // getJSONObject throws when the value is not an object; a missing key clears
                    // the rule instead.
                    inviteLinkRule = response.getJSONObject("invite_link_rule");
                } else {
                    inviteLinkRule = null;
                }

                if (response.has("correctional_facility_page")) {
                    AddressManager.getInstance().setCorrectionalFacilityData(response.optJSONObject("correctional_facility_page"));
                }

                if (response.has("correctional_facility_page_B")) {
                    AddressManager.getInstance().setCorrectionalFacilityBData(response.optJSONObject("correctional_facility_page_B"));
                }

                if (response.has("channel_list")) {
                    JSONArray channelList = response.optJSONArray("channel_list");
                    // Hands the channel definitions to NotificationChannels whenever the response
                    // lists them.
                    NotificationChannels.ChannelSetup.createChannels(channelList);
                }

                // Runs on every apply, so a response without custom_message_info clears the stored
                // note.
                saveCustomMessageInfo(response);

                if (isSave) {
                    // Saving comes last, so only a response that got through every step above is
                    // cached for restorePriceTable.
                    savePreferencesAsync(response);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Ignores the response and sends only the free-print broadcast, so those screens refresh with
     * whatever config is already loaded.
     */
    public static void onUpdateFailed(JSONObject response) {
        Intent intent = new Intent();
        intent.setAction("action_show_freeprint_your_world");
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(intent);
    }

    public static void onUpdateSuccess(JSONObject response, boolean isSave) {
        // Applies first, so the statics and PreferenceStore are updated before the repository copy
        // and before any broadcast receiver reads them.
        applyServerConfig(response, isSave);
        PreferencesRepository.getInstance().savePreference(response);
        // Each banner block is stored as a string when present and removed when absent, so a
        // banner the server drops disappears.
        if (response.has("banners_on_home")) {
            JSONObject homeBanner = response.optJSONObject("banners_on_home");
            PreferenceStore.instance().putString("homeBanner", homeBanner.toString());
        } else {
            PreferenceStore.instance().remove("homeBanner");
        }
        if (response.has("banners_on_order_page")) {
            JSONObject ordersBanner = response.optJSONObject("banners_on_order_page");
            PreferenceStore.instance().putString("banners_on_order_page", ordersBanner.toString());
        } else {
            PreferenceStore.instance().remove("banners_on_order_page");
        }
        if (response.has("banners_on_contact_page")) {
            JSONObject contactBanner = response.optJSONObject("banners_on_contact_page");
            PreferenceStore.instance().putString("banners_on_contact_page", contactBanner.toString());
        } else {
            PreferenceStore.instance().remove("banners_on_contact_page");
        }
        // The three broadcasts go out only after all storage above, so receivers see the new
        // banners and preferences.
        Intent homeBannerIntent = new Intent();
        homeBannerIntent.setAction("showHomeBanner");
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(homeBannerIntent);
        Intent freePrintIntent = new Intent();
        freePrintIntent.setAction("action_show_freeprint_your_world");
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(freePrintIntent);
        Intent preferenceReadyIntent = new Intent();
        preferenceReadyIntent.setAction("action_preference_ready");
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(preferenceReadyIntent);

    }

    public static void requestUpdate(ApiClient.ApiCallback callback) {
        // Requests only the "preferences" section through the merge requester, and the given
        // callback receives the result.
        ArrayList arrayList = new ArrayList();
        arrayList.add("preferences");
        MergeApiRequester.getInstance().requestMergeData(false, false, arrayList, callback);
    }

    public static void restorePriceTable() {
        // Runs on a background thread. It applies the cached JSON first, or the bundled asset of
        // the same name when none is cached, with isSave false so the restore does not write back.
        PurpleRainApp.getLastInstance().postBackground(new Runnable() {
            @Override
            public void run() {
                InputStream resourceStream = null;
                try {
                    String preferenceStr = getSavedPreferences().getString(getPreferenceFileName(), null);
                    if (TextUtils.isEmpty(preferenceStr)) {
                        resourceStream = PurpleRainApp.getLastInstance().getResources().getAssets().open(getPreferenceFileName());
                        preferenceStr = IOUtils.toString(resourceStream);
                    }

                    if (!TextUtils.isEmpty(preferenceStr)) {
                        JSONObject preferenceJSON = new JSONObject(preferenceStr);
                        onUpdateSuccess(preferenceJSON, false);
                    }
                    // Deletes cached entries of every older version from both stores. Example:
                    // version 3 removes the names built for versions 2 and 1. An IOException, such
                    // as a missing asset, skips this cleanup.
                    int currentVersion = PurpleRainApp.getLastInstance().getResources().getInteger(R.integer.preference_version);
                    if (currentVersion > 1) {
                        for (int version = currentVersion - 1; version > 0; version--) {
                            PreferenceStore.instance().remove(buildPreferenceFileName(version));
                            getSavedPreferences().remove2(buildPreferenceFileName(version));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is opened only on the asset path, so it is closed only then.
                    if (resourceStream != null) {
                        IOUtils.closeQuietly(resourceStream);
                    }
                }
            }
        });
    }

    public static void saveRetroPrintToggle() {
        // The retro toggle is on exactly when the global table has a row list for the "3.5x4" size
        // key.
        boolean toggleOn = hasPrice("3.5x4");
        PreferenceStore.instance().putBoolean("retro_toggle", toggleOn);
    }

    public static void trackPriceTestAbResult() {
        // Reports only for UK and US users; a null or empty A/B result is sent as "defaultA".
        if (LocaleHelper.isUK() || LocaleHelper.isUS()) {
            String priceTestAbResult = getPriceABResult();
            if (TextUtils.isEmpty(priceTestAbResult)) {
                ApiClient.getsInstance().getClass();
                ApiClient.trackExperimentResult("defaultA");
            } else {
                ApiClient.getsInstance().getClass();
                ApiClient.trackExperimentResult(priceTestAbResult);
            }
        }
    }
}
