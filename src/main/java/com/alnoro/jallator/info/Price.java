/*
 * Keeps the server-supplied preference config in static fields and in PreferenceStore, and answers
 * price, shipping-day, address-limit, drawer, template, link and feature-switch queries from it. A
 * new config enters through onUpdateSuccess, which runs applyPriceJson to parse each section, then
 * stores the banner blocks, sends local broadcasts and refreshes two template sets, each at most
 * once every two minutes. applyPriceJson ends by caching the whole JSON in secure preferences
 * under a key built from country, locale and the preference_version resource. restorePriceTable
 * reads that cache back on a background thread, or a bundled asset of the same name, and replays
 * it through onUpdateSuccess. Drawer items and mug templates are guarded by the Price class lock,
 * while the other collections are rebuilt or cleared and refilled without a lock. Before any
 * config has been applied, queries fall back to null, -1, 0 or a PreferenceStore default.
 */
package com.alnoro.jallator.info;

import app.log.AnalyticsEvents;
import app.log.Logger;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import account.AccountManager;
import app.common.PreferenceStore;
import app.analytics.tracking.LocaleHelper;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.InputFilter;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.alnoro.jallator.Cart;
import com.alnoro.jallator.FBYActivity;
import com.alnoro.jallator.PurpleRainApp;
import com.alnoro.jallator.ResponseSizeKeys;
import com.alnoro.jallator.SessionManager;
import com.alnoro.jallator.helper.ImageCacheHelper;
import com.alnoro.jallator.helper.SmartyStreetsAPIHelper;
import com.alnoro.jallator.secure.preferences.SecurePreferences;
import com.alnoro.jallator.utilities.networking.NetworkManager;
import com.alnoro.jallator.utilities.networking.request.NetworkCallback;
import com.alnoro.jallator.workflow.pages.account.AccountPages;
import com.alnoro.jallator.workflow.pages.home.drawer.DrawerFilter;
import com.alnoro.jallator.workflow.pages.upsell.data.UpsellTemplates;
import com.alnoro.jallator.workflow.pages.upsell.ink_stamp.data.SelbeDexUpdater;
import com.alnoro.wrenda.commonlibrary.tools.AsyncExecutor;
import com.alnoro.wrenda.commonlibrary.tools.DeviceTypeChecker;
import com.alnoro.wrenda.commonlibrary.tools.collection.CollectionUtils;
import com.zalrolix.SalesBannerManager;
import com.zalrolix.common.IconCache;
import com.zalrolix.fpuk.R;
import com.zalrolix.fplib.PhotoSourceLoader;
import com.zalrolix.repository.PreferencesRepository;
import com.zalrolix.repository.PrintPriceEntry;
import com.zalrolix.screens.garlevel.upsell.sylenia.data.SyleNiaUpdater;
import com.zalrolix.screens.garlevel.upsell.sylenia.template.MDSyleNiaTemplateManager;
import com.zalrolix.screens.garlevel.upsell.ink_stamp.data.SelbeDexManager;
import com.zalrolix.screens.garlevel.upsell.product.McBlanket.data.BlanketTemplates;
import com.zalrolix.screens.garlevel.upsell.product.mask.data.MaskParser;
import com.zalrolix.screens.garlevel.upsell.product.mug.data.MugTemplate;
import com.zalrolix.screens.garlevel.upsell.product.mug.data.MugTemplateItem;
import com.zalrolix.screens.garlevel.upsell.product.nordevio.data.NordeVioTemplates;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.SortedMap;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the server preferences config in static fields and PreferenceStore. The config covers print
 * prices, shipping estimates, address limits, drawer items, templates and feature switches.
 */
public class Price {
    /**
     * Public key strings used by applyPriceJson and the getters below. Where they are used, the
     * same string names both the field in the server response and the PreferenceStore entry that
     * holds its value, so changing one changes both sides.
     */
    public static String inklinkKey = "inklink";
    public static String giftlinkKey = "giftlink";
    public static String pblinkMyOrderKey = "pblink_my_order";
    public static String ptlinkMyOrderKey = "ptlink_my_order";
    public static String fclinkMyOrderKey = "fclink_my_order";
    public static String inklinkMyOrderKey = "inklink_my_order";
    public static String giftlinkMyOrderKey = "giftlink_my_order";
    public static String get_pb_my_orderKey = "get_pb_my_order";
    public static String get_pt_my_orderKey = "get_pt_my_order";
    public static String get_fc_my_orderKey = "get_fc_my_order";
    public static String get_ink_my_orderKey = "get_ink_my_order";
    public static String get_gift_my_orderKey = "get_gift_my_order";
    public static String mug_drawer_item_nameKey = "mug_drawer_item_name";
    public static String mug_drawer_item_expired_timeKey = "mug_drawer_item_expired_time";
    public static String magnet_drawer_item_nameKey = "magnet_drawer_item_name";
    public static String magnet_drawer_item_expired_timeKey = "magnet_drawer_item_expired_time";
    public static String deluxe_canvas_drawer_item_nameKey = "deluxe_canvas_drawer_item_name";
    public static String deluxe_canvas_drawer_item_expired_timeKey = "deluxe_canvas_drawer_item_expired_time";
    public static String blanket_drawer_item_nameKey = "blanket_drawer_item_name";
    public static String blanket_drawer_item_expired_timeKey = "blanket_drawer_item_expired_time";
    public static String mask_drawer_item_nameKey = "mask_drawer_item_name";
    public static String mask_drawer_item_expired_timeKey = "mask_drawer_item_expired_time";
    public static String pillow_drawer_item_nameKey = "pillow_drawer_item_name";
    public static String pillow_drawer_item_expired_timeKey = "pillow_drawer_item_expired_time";
    public static String journal_drawer_item_nameKey = "journal_drawer_item_name";
    public static String journal_drawer_item_expired_timeKey = "journal_drawer_item_expired_time";
    /**
     * Names the nested object in the response that carries drawer item names and expiry times; it
     * is read in the consts step of applyPriceJson.
     */
    public static String constsKey = "consts";
    public static String showRateDaysKey = "show_rate_days";
    public static String writeSmartystreetsLogKey = "write_smartystreets_log";
    public static String smartystreetsFreeformEnableKey = "smartystreets_freeform_enable";
    public static String checkSmartystreetsApiKey = "check_smartystreets_api";
    public static String ccLuhnTestEnabledKey = "cc_luhn_test_enabled";
    public static String isFridaySaleGarlevelBannerKey = "is_friday_sale_garlevel_banner";
    public static String fridaySaleGarlevelBannerKey = "friday_sale_garlevel_banner";
    public static String blanketKey = "blanket";
    public static String blanketOverlaysKey = "blanket_overlays";
    public static String templatesKey = "templates";
    public static String mugKey = "mug";
    public static String mugOverlaysKey = "mug_overlays";
    public static String pillowKey = "pillow";
    public static String pillowOverlaysKey = "pillow_overlays";
    public static String statesKey = "states";
    /**
     * Starts at 4 and is overwritten only when a response carries passwordRequirementMin; a later
     * response without it keeps the last value.
     */
    public static int passwordRequirementMin = 4;
    public static String pendingValue = null;
    public static String hcNameKey = "hc_name";
    public static String hcDialogTitleKey = "hc_dialog_title";
    public static String hcDialogMessageKey = "hc_dialog_message";
    public static String stampNameKey = "stamp_name";
    public static String stampNameSingleKey = "stamp_name_single";
    public static String stampDialogTitleKey = "stamp_dialog_title";
    public static String stampDialogMessageKey = "stamp_dialog_message";
    public static String preloadsKey = "preloads";
    public static String preloadKey = "preload";
    public static String productsKey = "products";
    public static String nonHolidayKey = "non_holiday";
    public static String nonStampKey = "non_stamp";
    public static String showPblinkInDrawerKey = "show_pblink_in_drawer";
    public static String showPtlinkInDrawerKey = "show_ptlink_in_drawer";
    public static String showFclinkInDrawerKey = "show_fclink_in_drawer";
    public static String showInklinkInDrawerKey = "show_inklink_in_drawer";
    public static String showGiftlinkInDrawerKey = "show_giftlink_in_drawer";
    public static String showPblinkInMyOrderKey = "show_pblink_in_my_order";
    public static String showPtlinkInMyOrderKey = "show_ptlink_in_my_order";
    public static String showFclinkInMyOrderKey = "show_fclink_in_my_order";
    public static String showInklinkInMyOrderKey = "show_inklink_in_my_order";
    public static String showGiftlinkInMyOrderKey = "show_giftlink_in_my_order";
    public static String pblinkKey = "pblink";
    public static String ptlinkKey = "ptlink";
    public static String fclinkKey = "fclink";
    /**
     * Holds the preload array chosen for this device's screen type; it stays null until a response
     * with a preload object has been applied.
     */
    public static JSONArray preloadArray = null;
    public static JSONArray photoSourceArray = null;
    public static String priceTableKey = "priceTable";
    public static String easelsKey = "easels";
    public static String versionKey = "version";
    public static String stdShippingKey = "stdShipping";
    public static String epdShippingKey = "epdShipping";
    public static String elvStdKey = "elv_std";
    public static String elvExpKey = "elv_exp";
    /**
     * Private keys name fields inside the response JSON only; none of them is written to
     * PreferenceStore under its own name.
     */
    private static String stdShippingPriceTableKey = "stdShippingPriceTable";
    private static String epdShippingPriceTableKey = "epdShippingPriceTable";
    private static String shippingEstimateKey = "shippingEstimate";
    private static String blockZipsKey = "blockZips";
    private static String blockAddressKey = "blockAddress";
    private static String sizeTypeKey = "sizeType";
    private static String itemsKey = "items";
    private static String lowNumKey = "lowNum";
    private static String highNumKey = "highNum";
    private static String freeNumKey = "freeNum";
    private static String priceKey = "price";
    private static String addressLimitsKey = "addressLimits";
    private static String zipKey = "zip";
    private static String addr1Key = "addr1";
    private static String addr2Key = "addr2";
    private static String addr3Key = "addr3";
    private static String cityKey = "city";
    private static String minimalVersionIntKey = "MinimalVersionInt";
    private static String minimalVersionKey = "MinimalVersion";
    private static String radialReferalsKey = "radialReferals";
    private static String inAppMsgKey = "inAppMsg";
    private static String titleKey = "title";
    private static String messageKey = "message";
    private static String timestampKey = "timestamp";
    private static String cancelButtonKey = "cancelButton";
    private static String buttonsKey = "buttons";
    private static String nameKey = "name";
    private static String urlKey = "url";
    private static String blockKey = "block";
    private static String fpSpaceColorKey = "fp_space_color";
    private static String remindKey = "remind";
    private static String paymentMethodsKey = "paymentMethods";
    private static float unitScale = 1.0F;
    private static String btKey = "bt";
    private static String klarnaSwitchKey = "bc_or_bt_klarna_switch";
    /**
     * Base upload addresses from the response; the photo upload link getters append "/api/" to
     * them and return an empty string while they are unset.
     */
    private static String localUploadUrl;
    private static String remoteUploadUrl;
    /**
     * Maps a converted size key to its price tiers. The map is built fresh from the price table on
     * each apply and then swapped in with a single assignment, so readers see either the old table
     * or the new one.
     */
    private static HashMap<String, ArrayList<PrintPriceEntry>> printPrices;
    /**
     * Assigned in the same step as printPrices; isReady requires both to be non-null.
     */
    private static HashMap<String, SortedMap<Integer, Float>> sortedPriceMap;
    /**
     * Raw "min-max" day strings keyed by the names under shippingEstimate, such as "std", "exp",
     * "elv_std" and "elv_exp"; getShippingDay splits them on demand.
     */
    private static HashMap<String, String> shippingDayEstimates;
    /**
     * Maximum input lengths keyed by addr1, addr2, addr3, city and zip, parsed with
     * Integer.decode; this is null until a response carries a non-empty addressLimits object.
     */
    private static HashMap<String, Integer> addressFieldLimits;
    /**
     * Replaced with a new list whenever a response carries blockZips; otherwise it keeps the
     * previous list, or stays null.
     */
    private static ArrayList<String> blockZips;
    private static ArrayList<JSONObject> blockAddresses;
    private static JSONObject countryList;
    private static ArrayList<String> paymentMethods;
    /**
     * Created lazily by getPreferences from the app's "saved_preferences" item and reused after
     * that.
     */
    private static SecurePreferences preferences;
    private static JSONArray radialReferals;
    /**
     * Keyed by template identifier. Reads and rebuilds happen under the Price class lock, so
     * getMugTemplate never sees a half-filled map.
     */
    private static HashMap<String, MugTemplate> mugTemplates = new HashMap<>();
    /**
     * Overlay image URLs keyed by overlay name. They are cleared and refilled only when the
     * response's overlay object is non-empty, so an empty object keeps the old entries.
     */
    private static HashMap<String, String> mugOverlays = new HashMap<>();
    private static HashMap<String, String> pillowOverlays = new HashMap<>();
    /**
     * The parsed drawer list, shared by getDrawerList and loadDrawerItems, which both hold the
     * Price class lock. Callers get filtered copies, never this list itself.
     */
    private static ArrayList<DrawerItem> drawerItems = new ArrayList<>();
    /**
     * Default color used until a response carries fp_space_color.
     */
    private static String spaceColor = "#000000";
    /**
     * Time in milliseconds of the last home-template refresh started by onUpdateSuccess; compared
     * against the current time to allow at most one refresh every 120000 ms.
     */
    private static long lastHomeBannerUpdate = 0L;
    private static long lastStampBannerUpdate = 0L;
    /**
     * The states object from the response, kept as-is; it stays null until a response carries it.
     */
    private static JSONObject states = null;
    /**
     * Set to null by any response without invite_link_rule, so getInviteAndEarnRule then returns
     * an empty string.
     */
    private static JSONObject inviteLinkRule = null;
    private static JSONObject mugConfirmNoticeTexts;
    /**
     * Reset on every apply from the remind flag, and false when the flag is absent.
     */
    private static boolean remindEnabled;
    private static boolean remind10PhotosDeeplink;
    private static JSONObject correctionalFacilityData;

    /**
     * Read with optJSONArray on every apply, so a response without list_cancel_reason sets this
     * back to null.
     */
    private static JSONArray cancelReasons;
    private static JSONArray passwordRequirement;
    private static String passwordRequirementErrMsg;
    /**
     * The sweepstakes and conduct-policy values change only when their keys are present; otherwise
     * they keep the previous response's values.
     */
    private static boolean sweepStakeSwitchOn;
    private static String sweepStakeTermsUrl;
    private static boolean conductPolicyOn;
    private static String conductPolicyUrl;

    public Price() {
    }

    public static void setRemind10PhotosDeeplink(boolean remind) {
        remind10PhotosDeeplink = remind;
    }

    /**
     * Returns the base value with "/api/" appended, or an empty string when no upload_local_url
     * has been applied yet.
     */
    public static String getLocalPhotoUploadLink() {
        return TextUtils.isEmpty(localUploadUrl) ? "" : localUploadUrl + "/api/";
    }

    public static String getRemotePhotoUploadLink() {
        return TextUtils.isEmpty(remoteUploadUrl) ? "" : remoteUploadUrl + "/api/";
    }

    /**
     * Set only when a response carries correctional_facility_page; otherwise it keeps the previous
     * object, or null.
     */
    public static JSONObject getCorrectionalFacilityData() {
        return correctionalFacilityData;
    }

    /**
     * The drawer name getters return the name stored from the consts object by applyPriceJson, or
     * a localized resource string when none has been stored yet.
     */
    public static String getNameForMugDrawer() {
        return PreferenceStore.instance().getString(mug_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_MUG));
    }

    public static String getNameForPillowDrawer() {
        return PreferenceStore.instance().getString(pillow_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_CUSHION));
    }

    public static String getNameForMagnetDrawer() {
        return PreferenceStore.instance().getString(magnet_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_MAKE_MY_MAGNET));
    }

    public static String getNameForCanvasDrawer() {
        return PreferenceStore.instance().getString(deluxe_canvas_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_CANVAS));
    }

    public static String getNameForBlanketDrawer() {
        return PreferenceStore.instance().getString(blanket_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_BLANKET));
    }

    public static String getNameForMaskDrawer() {
        return PreferenceStore.instance().getString(mask_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_MASK));
    }

    public static String getNameForNordeVioDrawer() {
        return PreferenceStore.instance().getString(mask_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_NORDEVIO));
    }

    /**
     * The stored value is in the unit written by the consts step, and multiplying by 1000 turns it
     * into milliseconds. With nothing stored, the default 172800 gives 172,800,000. getLong here
     * takes the default first and the key second.
     */
    public static long getExpiredTimeForMagnetDrawer() {
        return PreferenceStore.instance().getLong(172800L, magnet_drawer_item_expired_timeKey) * 1000L;
    }

    /**
     * Returns the array from the last apply, or null when that response had no list_cancel_reason.
     */
    public static JSONArray getCancelReasons() {
        return cancelReasons;
    }

    public static JSONObject getStates() {
        return states;
    }

    public static String getPasswordRequirementErrMsg() {
        return passwordRequirementErrMsg;
    }

    public static JSONArray getPasswordRequirement() {
        return passwordRequirement;
    }

    public static JSONArray getPhotoSources() {
        return photoSourceArray;
    }

    /**
     * Returns the value from the last response that carried sweepstakes_tou_switch, and false if
     * none has.
     */
    public static boolean iskSweepStakeSwitchOn() {
        return sweepStakeSwitchOn;
    }

    public static String getSweepStakeTermsUrl() {
        return sweepStakeTermsUrl;
    }

    public static boolean isConductPolicyOn() {
        return conductPolicyOn;
    }

    public static String getConductPolicyUrl() {
        return conductPolicyUrl;
    }

    /**
     * True only after a response with a parsable priceTable has reached the end of the price-table
     * step; any earlier exception in applyPriceJson leaves both maps null.
     */
    public static boolean isReady() {
        return printPrices != null && sortedPriceMap != null;
    }

    /**
     * Loads the last config on the app's background handler, so parsing and the PreferenceStore
     * writes stay off the calling thread. The in-app message dialog that applyPriceJson can build
     * is shown through postMain.
     */
    public static void restorePriceTable() {
        PurpleRainApp.getLastInstance().postBackground(new Runnable() {
            public void run() {
                InputStream in = null;

                try {
                    // The secure cache is tried first because applyPriceJson saves every
                    // successfully parsed response there under the same key.
                    SecurePreferences preferences = Price.getPreferences();
                    String result = preferences.getString(Price.currentPreferenceKey(), null);
                    // With no cached copy, a bundled asset whose file name equals the preference
                    // key is read instead. If that asset is missing, open throws IOException and
                    // the method returns before the purge.
                    if (TextUtils.isEmpty(result)) {
                        in = PurpleRainApp.getLastInstance().getResources().getAssets().open(Price.currentPreferenceKey());
                        result = IOUtils.toString(in);
                    }

                    if (!TextUtils.isEmpty(result)) {
                        // Replays through onUpdateSuccess rather than applyPriceJson, so banners,
                        // broadcasts and template refreshes run as they would for a fresh server
                        // response.
                        Price.onUpdateSuccess(new JSONObject(result));
                    }

                    // purge the old version preferences file
                    int version = PurpleRainApp.getLastInstance().getResources().getInteger(R.integer.preference_version);
                    // For version 3 this removes the keys built for versions 2 and 1, from both
                    // PreferenceStore and the secure preferences. Only the current country and locale
                    // are purged.
                    if (version > 1) {
                        for (int oldVersion = version - 1; oldVersion > 0; oldVersion--) {
                            PreferenceStore.instance().remove(Price.preferenceKeyForVersion(oldVersion));
                            preferences.remove(Price.preferenceKeyForVersion(oldVersion));
                        }
                    }
                } catch (IOException e) {
                    // Returning here skips the purge of old-version keys; the finally block still
                    // closes any open asset stream.
                    e.printStackTrace();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Malformed JSON from the cache or the asset ends the task the same way, with
                    // nothing applied and nothing purged.
                    return;
                } finally {
                    // in is set only when the asset was opened, so it stays null on the cache
                    // path.
                    if (in != null) {
                        IOUtils.closeQuietly(in);
                    }

                }

            }
        });
    }

    /**
     * Reads the preference_version integer resource on each call, so the key follows that resource
     * without any other change.
     */
    private static String currentPreferenceKey() {
        int version = PurpleRainApp.getLastInstance().getResources().getInteger(R.integer.preference_version);
        return preferenceKeyForVersion(version);
    }

    /**
     * Builds the key from account country, session locale and version. For example, country "GB",
     * locale "en_GB" and version 3 give "developer_preference.json.GB.en_GB.3". Locale.US keeps
     * the number in ASCII digits whatever the device locale.
     */
    private static String preferenceKeyForVersion(int version) {
        String result = String.format(Locale.US, "developer_preference.json.%s.%s.%d", new Object[]{SessionManager.sharedManager().getAccount().getCountry(), SessionManager.sharedManager().getLocale(), version});
        return result;
    }

    /**
     * Looks up the secure preferences once and keeps them in the static field for later calls.
     */
    private static SecurePreferences getPreferences() {
        if (preferences == null) {
            preferences = PurpleRainApp.getLastInstance().findItem("saved_preferences");
        }

        return preferences;
    }

    /**
     * Writes the serialized response on AsyncExecutor under the current version key. Since the key
     * is computed when the task runs, a country or locale change before then files the JSON under
     * the new key.
     */
    private static void cachePriceJson(final JSONObject priceJson) {
        AsyncExecutor.execute(new Runnable() {
            public void run() {
                SecurePreferences preferences = Price.getPreferences();
                preferences.putString(Price.currentPreferenceKey(), priceJson.toString());
            }
        });
    }

    /**
     * Stored by applyPriceJson from the ab_test object, and false until such a response arrives.
     */
    public static boolean isShowRewardsOrInviteEarnMessage() {
        return PreferenceStore.instance().getBoolean("reward_invite_earn_message_tag", false);
    }

    /**
     * Returns the per-print price of the tier that contains quantity 10, not the total. For
     * example, tiers 1–20 at 0.19 and 21–50 at 0.15 give 0.19. Returns 0 for an unknown key, when
     * no tier contains 10, or before any price table has loaded.
     */
    public static float getSinglePrice(String key) {
        if (printPrices != null) {
            ArrayList<PrintPriceEntry> entries = (ArrayList) printPrices.get(key);
            if (entries == null) {
                return 0.0F;
            }

            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                PrintPriceEntry entry = (PrintPriceEntry) iterator.next();
                // Tiers are checked in list order and the first one whose inclusive min..max range
                // holds 10 wins, so overlapping tiers resolve to the earlier entry.
                if (10 >= entry.min && 10 <= entry.max) {
                    return entry.price;
                }
            }
        }

        return 0.0F;
    }

    /**
     * Synchronized with loadDrawerItems on the Price class lock. When the in-memory list is empty,
     * it is rebuilt from the "drawer_list" JSON that applyPriceJson persisted, so items are
     * available before the first server response in a session.
     */
    public static synchronized ArrayList<DrawerItem> getDrawerList() {
        if (drawerItems == null || drawerItems.isEmpty()) {
            if (drawerItems == null) {
                drawerItems = new ArrayList();
            }

            try {
                // When nothing has been stored, the default cannot be parsed as a JSON array; the
                // exception is caught and the list stays empty.
                JSONArray drawerArray = new JSONArray(PreferenceStore.instance().getString("drawer_list", ""));
                if (drawerArray.length() > 0) {
                    loadDrawerItems(drawerArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Works on a copy, so DrawerFilter.filter and AccountManager.addFreePCUItemIfHave never
        // change the shared drawerItems list.
        ArrayList<DrawerItem> items = new ArrayList();
        items.addAll(drawerItems);
        items = DrawerFilter.filter(items);
        AccountManager.addFreePCUItemIfHave(items);
        return items;
    }

    /**
     * Goes through getDrawerList, so the match is made against the filtered list with the added
     * item included, not against the raw server list.
     */
    public static boolean isDrawerItemAttached(String itemID) {
        ArrayList<DrawerItem> list = getDrawerList();
        if (CollectionUtils.isEmpty(list)) {
            return false;
        } else {
            for (int i = 0; i < list.size(); ++i) {
                DrawerItem item = (DrawerItem) list.get(i);
                // TextUtils.equals makes a null itemID match only an item whose id is also null;
                // loadFromJson sets ids with optString, which gives "" for a missing id.
                if (item != null && TextUtils.equals(itemID, item.getId())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Returns the first item in drawer order that matches, or null. An exact match compares whole
     * ids.
     */
    public static DrawerItem getDrawItemById(String drawItemID, boolean exactMatch) {
        List<DrawerItem> drawItems = getDrawerList();
        if (drawItems != null) {
            Iterator iterator = drawItems.iterator();

            while (iterator.hasNext()) {
                DrawerItem drawItem = (DrawerItem) iterator.next();
                if (exactMatch) {
                    if (drawItem != null && drawItemID.equals(drawItem.getId())) {
                        return drawItem;
                    }
                } else if (drawItem != null && drawItem.getId() != null && drawItem.getId().contains(drawItemID)) {
                    return drawItem;
                }
            }
        }

        return null;
    }

    /**
     * Finds the tier whose inclusive range holds quantity and returns its free count. Every tier
     * of one size shares the size-level freeNum, so for a known size this is 0 only when no tier
     * matches.
     */
    public static int getFreeNumbers(String orderTypeStr, int quantity) {
        if (printPrices != null) {
            ArrayList<PrintPriceEntry> entries = (ArrayList) printPrices.get(orderTypeStr);
            if (entries == null) {
                return 0;
            }

            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                PrintPriceEntry entry = (PrintPriceEntry) iterator.next();
                if (quantity >= entry.min && quantity <= entry.max) {
                    return entry.free;
                }
            }
        }
        return 0;
    }

    /**
     * Charges only the non-free prints: price times (quantity minus free). For example, quantity
     * 30 in a 21–50 tier priced 0.10 with freeNum 5 gives 0.10 × 25 = 2.5. Returns 0 when the key,
     * the table or a matching tier is missing.
     */
    public static float getPrintPrice(String orderTypeStr, int quantity) {
        if (printPrices != null) {
            ArrayList<PrintPriceEntry> entries = (ArrayList) printPrices.get(orderTypeStr);
            if (entries == null) {
                return 0.0F;
            }

            Iterator iterator = entries.iterator();

            while (iterator.hasNext()) {
                PrintPriceEntry entry = (PrintPriceEntry) iterator.next();
                if (quantity >= entry.min && quantity <= entry.max) {
                    // The subtraction has no floor, so a quantity below the free count gives a
                    // negative total.
                    return entry.price * (float) ((quantity - entry.free));
                }
            }
        }

        return 0.0F;
    }

    public static ArrayList<String> getPaymentMethods() {
        return paymentMethods;
    }

    public static ArrayList<String> getBlockZips() {
        return blockZips;
    }

    /**
     * Defaults to "bt" until a response carries bc_or_bt_klarna_switch or a caller stores another
     * channel.
     */
    public static String getKlarnaChannel() {
        String result = PreferenceStore.instance().getString(klarnaSwitchKey, "bt");
        return result;
    }

    public static void setKlarnaChannel(String channel) {
        PreferenceStore.instance().putString(klarnaSwitchKey, channel);
    }

    /**
     * Splits the stored "min-max" string for the requested bound. For example, "std" = "3-5" gives
     * 3 for StdMin and 5 for StdMax. Returns -1 before any shippingEstimate was applied, or when a
     * part is not a number.
     */
    public static int getShippingDay(ShippingDay day) {
        if (shippingDayEstimates == null) {
            return -1;
        } else {
            try {
                if (day == ShippingDay.FBYShippingDayStdMin) {
                    // The standard and express bounds have no fallback and need their keys to be
                    // present in shippingEstimate.
                    return Integer.parseInt(((String) shippingDayEstimates.get("std")).split("-")[0]);
                }

                if (day == ShippingDay.FBYShippingDayStdMax) {
                    return Integer.parseInt(((String) shippingDayEstimates.get("std")).split("-")[1]);
                }

                if (day == ShippingDay.FBYShippingDayExpMin) {
                    return Integer.parseInt(((String) shippingDayEstimates.get("exp")).split("-")[0]);
                }

                if (day == ShippingDay.FBYShippingDayExpMax) {
                    return Integer.parseInt(((String) shippingDayEstimates.get("exp")).split("-")[1]);
                }

                String value;
                String[] values;
                if (day == ShippingDay.FBYShippingDayElvStdMin) {
                    value = (String) shippingDayEstimates.get("elv_std");
                    // The elv bounds fall back to built-in ranges when their entry is missing or
                    // empty: 5–10 for elv_std and 7–12 for elv_exp. So ElvStdMax with no elv_std
                    // entry returns 10.
                    values = value != null && !value.isEmpty() ? value.split("-") : new String[]{"5", "10"};
                    return Integer.parseInt(values[0]);
                }

                if (day == ShippingDay.FBYShippingDayElvStdMax) {
                    value = (String) shippingDayEstimates.get("elv_std");
                    values = value != null && !value.isEmpty() ? value.split("-") : new String[]{"5", "10"};
                    return Integer.parseInt(values[1]);
                }

                if (day == ShippingDay.FBYShippingDayElvExpMin) {
                    value = (String) shippingDayEstimates.get("elv_exp");
                    values = value != null && !value.isEmpty() ? value.split("-") : new String[]{"7", "12"};
                    return Integer.parseInt(values[0]);
                }

                if (day == ShippingDay.FBYShippingDayElvExpMax) {
                    value = (String) shippingDayEstimates.get("elv_exp");
                    values = value != null && !value.isEmpty() ? value.split("-") : new String[]{"7", "12"};
                    return Integer.parseInt(values[1]);
                }

                // The extra-day value is a single number rather than a range, and it is 7 unless
                // elv_extra_days is present.
                if (day == ShippingDay.FBYShippingDayElvExtraDay) {
                    value = "7";
                    if (shippingDayEstimates.containsKey("elv_extra_days")) {
                        value = (String) shippingDayEstimates.get("elv_extra_days");
                    }

                    return Integer.parseInt(value);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            return -1;
        }
    }

    /**
     * Returns -1 before any addressLimits were applied or for an unknown field. A field whose key
     * is absent from the map unboxes a null, which throws; the catch turns that into -1.
     */
    public static int getAddressFieldLimit(AddressField field) {
        if (addressFieldLimits == null) {
            return -1;
        } else {
            try {
                switch (field) {
                    case FieldAddr1:
                        return (Integer) addressFieldLimits.get(addr1Key);
                    case FieldAddr2:
                        return (Integer) addressFieldLimits.get(addr2Key);
                    case FieldAddr3:
                        return (Integer) addressFieldLimits.get(addr3Key);
                    case FieldCity:
                        return (Integer) addressFieldLimits.get(cityKey);
                    case FieldZip:
                        return (Integer) addressFieldLimits.get(zipKey);
                    default:
                        return -1;
                }
            } catch (Exception e) {
                return -1;
            }
        }
    }

    /**
     * Appends a LengthFilter for the configured limit and keeps the field's existing filters. A
     * limit of -1 leaves the field alone. Calling this twice on one field adds a second filter,
     * and the smaller limit wins.
     */
    public static void setAddressFieldLimit(EditText text, AddressField field) {
        if (text != null) {
            try {
                int limit = getAddressFieldLimit(field);
                if (limit >= 0) {
                    InputFilter[] filters = text.getFilters();
                    InputFilter[] newFilters;
                    if (filters != null) {
                        // Makes room for one more filter so earlier filters, such as a caps filter
                        // set in a layout, stay in place.
                        newFilters = new InputFilter[filters.length + 1];

                        int i;
                        for (i = 0; i < filters.length; ++i) {
                            newFilters[i] = filters[i];
                        }

                        // The new length filter goes last; all filters run in order on each edit.
                        newFilters[filters.length] = new InputFilter.LengthFilter(limit);
                    } else {
                        newFilters = new InputFilter[]{new InputFilter.LengthFilter(limit)};
                    }

                    text.setFilters(newFilters);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Picks "invite_earn" when inviteAndEarn is true and "reward" otherwise. Returns an empty
     * string when no rule object was applied, the chosen key is missing or its value cannot be
     * read as a string.
     */
    public static String getInviteAndEarnRule(boolean inviteAndEarn) {
        if (inviteLinkRule == null) {
            return "";
        } else if (inviteAndEarn && inviteLinkRule.has("invite_earn")) {
            try {
                return inviteLinkRule.getString("invite_earn");
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            if (!inviteAndEarn && inviteLinkRule.has("reward")) {
                try {
                    return inviteLinkRule.getString("reward");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "";
        }
    }

    /**
     * Sends a request for the "preferences" endpoint through NetworkManager, and the given
     * callback receives the outcome.
     */
    public static void requestUpdate(NetworkCallback callback) {
        List<String> endpoint = new ArrayList();
        endpoint.add("preferences");
        NetworkManager.getInstance().sendRequest(false, false, endpoint, callback);
    }

    /**
     * Applies a full preferences response and then tells the UI about it. Parsing runs first, so
     * the listeners reached by the broadcasts below read the new values.
     */
    public static void onUpdateSuccess(JSONObject response) {
        applyPriceJson(response);
        // Hands the raw response to PreferencesRepository in addition to the parsing into this
        // class's fields.
        PreferencesRepository repository = PreferencesRepository.getInstance();
        repository.savePreference(response);
        JSONObject tmp;
        // Each banner block is stored under its PreferenceStore key when present and removed when
        // absent, so banners from an earlier response do not stay after the server drops them.
        if (response.has("banners_on_home")) {
            tmp = response.optJSONObject("banners_on_home");
            PreferenceStore.instance().putString("homeBanner", tmp.toString());
        } else {
            PreferenceStore.instance().remove("homeBanner");
        }

        if (response.has("banners_on_order_page")) {
            tmp = response.optJSONObject("banners_on_order_page");
            PreferenceStore.instance().putString("banners_on_order_page", tmp.toString());
        } else {
            PreferenceStore.instance().remove("banners_on_order_page");
        }

        if (response.has("banners_on_contact_page")) {
            tmp = response.optJSONObject("banners_on_contact_page");
            PreferenceStore.instance().putString("banners_on_contact_page", tmp.toString());
        } else {
            PreferenceStore.instance().remove("banners_on_contact_page");
        }

        // "showHomeBanner" goes out after the banner strings have been written, so receivers read
        // the new values.
        Intent intent = new Intent();
        intent.setAction("showHomeBanner");
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance()).sendBroadcast(intent);
        // The template refresh runs unless the response sets non_holiday to true, and at most once
        // every 120000 ms. For example, updates at t and at t + 90 s start one refresh, while a
        // third at t + 150 s starts another.
        final long nowInMillis = System.currentTimeMillis();
        if (!JsonUtil.optBoolean(response, nonHolidayKey, false) && nowInMillis - lastHomeBannerUpdate > 120000L) {
            // The timestamp is set before the refresh starts, so a refresh that fails still holds
            // off the next one for the full interval.
            lastHomeBannerUpdate = nowInMillis;
            SyleNiaUpdater.update();
            // The observer is registered before updateFromServer is called, so a quick result is
            // not missed. Each callback removes the observer so it runs once per refresh.
            MDSyleNiaTemplateManager.getInstance().addObserver(new MDSyleNiaTemplateManager.ISyleNiaTemplateObserver() {
                public void LayoutTemplateSucceeded() {
                    // Image caching and observer removal run on a new thread, so the callback
                    // returns without waiting for the downloads.
                    final MDSyleNiaTemplateManager.ISyleNiaTemplateObserver observer = this;
                    (new Thread() {
                        public void run() {
                            super.run();
                            MDSyleNiaTemplateManager.getInstance().cacheAllTemplateImage();
                            MDSyleNiaTemplateManager.getInstance().removeObserver(observer);
                        }
                    }).start();
                }

                // On failure the observer is only removed, and no images are cached.
                public void LayoutTemplateFailed(String errorCode) {
                    Logger.d("zzzzz", "StartActivity--->LayoutTemplateFailed, TemplateFailed!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
                    final MDSyleNiaTemplateManager.ISyleNiaTemplateObserver observer = this;
                    (new Thread() {
                        public void run() {
                            super.run();
                            MDSyleNiaTemplateManager.getInstance().removeObserver(observer);
                        }
                    }).start();
                }
            });
            // Starts the download whose result reaches the observer registered above.
            MDSyleNiaTemplateManager.getInstance().updateFromServer();
        }

        // The second refresh has its own flag, non_stamp, and its own timestamp, so the two
        // refreshes are throttled independently.
        if (!JsonUtil.optBoolean(response, nonStampKey, false) && nowInMillis - lastStampBannerUpdate > 120000L) {
            lastStampBannerUpdate = nowInMillis;
            SelbeDexUpdater.update();
            SelbeDexManager.getInstance().refresh();
        }

        // Both broadcasts go out on every successful update; "action_preference_ready" is sent
        // only from this path.
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(new Intent("action_show_freeprint_your_world"));
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(new Intent("action_preference_ready"));
    }

    /**
     * The failure path sends only the first of the two broadcasts, so receivers waiting for
     * "action_preference_ready" are not notified.
     */
    public static void onUpdateFailed(JSONObject response) {
        LocalBroadcastManager.getInstance(PurpleRainApp.getLastInstance().getApplicationContext()).sendBroadcast(new Intent("action_show_freeprint_your_world"));
    }

    /**
     * Parses every section of a preferences response into static fields, PreferenceStore entries
     * and helper singletons. Everything runs in one try block: an exception stops the sections
     * that follow, and cachePriceJson at the end runs only when the whole parse got through.
     */
    private static void applyPriceJson(JSONObject response) {
        if (response != null) {
            try {
                // Some fields are reset on every apply and others change only when their key is
                // present, as with the password values below that keep their last value.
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

                // Switches with an else branch are written on every apply, so a key missing from
                // the response turns the switch back to its default.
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

                // The analytics setters do more than store a flag; they also switch collection on
                // the SDKs when the value changes.
                if (response.has("client_firebase_disable")) {
                    setClientFirebaseDisable(JsonUtil.optBoolean(response, "client_firebase_disable", false));
                } else {
                    setClientFirebaseDisable(false);
                }

                if (response.has("switch_amplitude")) {
                    setAmpilitudeEnable(JsonUtil.optBoolean(response, "switch_amplitude", true));
                } else {
                    setAmpilitudeEnable(true);
                }

                if (response.has("client_appsflyer_disable")) {
                    setClientAppsFlyerDisable(JsonUtil.optBoolean(response, "client_appsflyer_disable", false));
                } else {
                    setClientAppsFlyerDisable(false);
                }

                // This flag is written only when present, so an older stored value survives a
                // response that omits it.
                if (response.has("client_appsflyer_s2s_disable")) {
                    PreferenceStore.instance().putBoolean("client_appsflyer_s2s_disable", JsonUtil.optBoolean(response, "client_appsflyer_s2s_disable", true));
                }

                if (response.has("email_check_switch")) {
                    setToggleEmailCheck(JsonUtil.optBoolean(response, "email_check_switch", false));
                } else {
                    setToggleEmailCheck(false);
                }

                if (response.has("switch_3ds")) {
                    set3DSEnabled(JsonUtil.optBoolean(response, "switch_3ds", false));
                } else {
                    set3DSEnabled(false);
                }

                // The teresa switch and overlay URL are cleared when absent; the URL setter
                // removes the key rather than storing null.
                if (response.has("teresa_select_size_po_switch")) {
                    setTeresaSelectSizePo(JsonUtil.optBoolean(response, "teresa_select_size_po_switch", false));
                } else {
                    setTeresaSelectSizePo(false);
                }

                if (response.has("teresa_select_size_po_url")) {
                    setTeresaOverlayUrl(response.optString("teresa_select_size_po_url"));
                } else {
                    setTeresaOverlayUrl((String) null);
                }

                // AccountPages.accountConfig parses its own part of the same response object.
                AccountPages.accountConfig.parse(response);
                if (response.has("show_your_world_icon")) {
                    setShowFreePrintYourWorldIcon(JsonUtil.optBoolean(response, "show_your_world_icon", false));
                } else {
                    setShowFreePrintYourWorldIcon(false);
                }

                // The flags from here on are written on every apply with optBoolean defaults, so a
                // missing key stores the default, not the previous value.
                setToggleSsBusinessAddress(JsonUtil.optBoolean(response, "ss_business_address", false));
                PreferenceStore.instance().putBoolean(ccLuhnTestEnabledKey, JsonUtil.optBoolean(response, ccLuhnTestEnabledKey, false));
                // A missing show_* key stores false, while the show getters default to true. Links
                // show before any config has been applied and are hidden once a response leaves
                // the key out.
                PreferenceStore.instance().putBoolean(showPblinkInDrawerKey, JsonUtil.optBoolean(response, showPblinkInDrawerKey, false));
                PreferenceStore.instance().putBoolean(showPtlinkInDrawerKey, JsonUtil.optBoolean(response, showPtlinkInDrawerKey, false));
                PreferenceStore.instance().putBoolean(showInklinkInDrawerKey, JsonUtil.optBoolean(response, showInklinkInDrawerKey, false));
                PreferenceStore.instance().putBoolean(showFclinkInDrawerKey, JsonUtil.optBoolean(response, showFclinkInDrawerKey, false));
                PreferenceStore.instance().putBoolean(showGiftlinkInDrawerKey, JsonUtil.optBoolean(response, showGiftlinkInDrawerKey, false));
                PreferenceStore.instance().putBoolean(showPblinkInMyOrderKey, JsonUtil.optBoolean(response, showPblinkInMyOrderKey, false));
                PreferenceStore.instance().putBoolean(showPtlinkInMyOrderKey, JsonUtil.optBoolean(response, showPtlinkInMyOrderKey, false));
                PreferenceStore.instance().putBoolean(showInklinkInMyOrderKey, JsonUtil.optBoolean(response, showInklinkInMyOrderKey, false));
                PreferenceStore.instance().putBoolean(showFclinkInMyOrderKey, JsonUtil.optBoolean(response, showFclinkInMyOrderKey, false));
                PreferenceStore.instance().putBoolean(showGiftlinkInMyOrderKey, JsonUtil.optBoolean(response, showGiftlinkInMyOrderKey, false));
                // putInt takes the value first and the key second; 14 is stored when
                // show_rate_days is absent.
                PreferenceStore.instance().putInt(response.optInt(showRateDaysKey, 14), showRateDaysKey);
                PreferenceStore.instance().putBoolean(isFridaySaleGarlevelBannerKey, JsonUtil.optBoolean(response, isFridaySaleGarlevelBannerKey, false));
                // Pushes the flag that was just written to SalesBannerManager, so the sales banner
                // follows each new response.
                displayGarleVelSalesBanner();
                PreferenceStore.instance().putBoolean(writeSmartystreetsLogKey, JsonUtil.optBoolean(response, writeSmartystreetsLogKey, true));
                PreferenceStore.instance().putBoolean(checkSmartystreetsApiKey, JsonUtil.optBoolean(response, checkSmartystreetsApiKey, true));
                PreferenceStore.instance().putBoolean(smartystreetsFreeformEnableKey, JsonUtil.optBoolean(response, smartystreetsFreeformEnableKey, false));
                setFaceDetectionEnabled(JsonUtil.optBoolean(response, Cart.faceDetectionKey, false));
                // Link URLs are stored only when present and non-empty. An empty string in the
                // response keeps the previous link, and the getters then fall back to their locale
                // defaults.
                if (response.has(pblinkKey) && !TextUtils.isEmpty(response.optString(pblinkKey))) {
                    PreferenceStore.instance().putString(pblinkKey, response.optString(pblinkKey));
                }

                if (response.has(ptlinkKey) && !TextUtils.isEmpty(response.optString(ptlinkKey))) {
                    PreferenceStore.instance().putString(ptlinkKey, response.optString(ptlinkKey));
                }

                if (response.has(inklinkKey) && !TextUtils.isEmpty(response.optString(inklinkKey))) {
                    PreferenceStore.instance().putString(inklinkKey, response.optString(inklinkKey));
                }

                if (response.has(giftlinkKey) && !TextUtils.isEmpty(response.optString(giftlinkKey))) {
                    PreferenceStore.instance().putString(giftlinkKey, response.optString(giftlinkKey));
                }

                if (response.has(fclinkKey) && !TextUtils.isEmpty(response.optString(fclinkKey))) {
                    PreferenceStore.instance().putString(fclinkKey, response.optString(fclinkKey));
                }

                if (response.has(pblinkMyOrderKey) && !TextUtils.isEmpty(response.optString(pblinkMyOrderKey))) {
                    PreferenceStore.instance().putString(pblinkMyOrderKey, response.optString(pblinkMyOrderKey));
                }

                if (response.has(ptlinkMyOrderKey) && !TextUtils.isEmpty(response.optString(ptlinkMyOrderKey))) {
                    PreferenceStore.instance().putString(ptlinkMyOrderKey, response.optString(ptlinkMyOrderKey));
                }

                if (response.has(inklinkMyOrderKey) && !TextUtils.isEmpty(response.optString(inklinkMyOrderKey))) {
                    PreferenceStore.instance().putString(inklinkMyOrderKey, response.optString(inklinkMyOrderKey));
                }

                if (response.has(giftlinkMyOrderKey) && !TextUtils.isEmpty(response.optString(giftlinkMyOrderKey))) {
                    PreferenceStore.instance().putString(giftlinkMyOrderKey, response.optString(giftlinkMyOrderKey));
                }

                if (response.has(fclinkMyOrderKey) && !TextUtils.isEmpty(response.optString(fclinkMyOrderKey))) {
                    PreferenceStore.instance().putString(fclinkMyOrderKey, response.optString(fclinkMyOrderKey));
                }

                // The banner text is stored whenever the key is present, even when it is empty,
                // and then pushed to SalesBannerManager.
                if (response.has(fridaySaleGarlevelBannerKey)) {
                    PreferenceStore.instance().putString(fridaySaleGarlevelBannerKey, response.optString(fridaySaleGarlevelBannerKey));
                    getGarleVelSalesBanner();
                }

                if (response.has(get_pb_my_orderKey) && !TextUtils.isEmpty(response.optString(get_pb_my_orderKey))) {
                    PreferenceStore.instance().putString(get_pb_my_orderKey, response.optString(get_pb_my_orderKey));
                }

                if (response.has(get_pt_my_orderKey) && !TextUtils.isEmpty(response.optString(get_pt_my_orderKey))) {
                    PreferenceStore.instance().putString(get_pt_my_orderKey, response.optString(get_pt_my_orderKey));
                }

                if (response.has(get_fc_my_orderKey) && !TextUtils.isEmpty(response.optString(get_fc_my_orderKey))) {
                    PreferenceStore.instance().putString(get_fc_my_orderKey, response.optString(get_fc_my_orderKey));
                }

                if (response.has(get_ink_my_orderKey) && !TextUtils.isEmpty(response.optString(get_ink_my_orderKey))) {
                    PreferenceStore.instance().putString(get_ink_my_orderKey, response.optString(get_ink_my_orderKey));
                }

                if (response.has(get_gift_my_orderKey) && !TextUtils.isEmpty(response.optString(get_gift_my_orderKey))) {
                    PreferenceStore.instance().putString(get_gift_my_orderKey, response.optString(get_gift_my_orderKey));
                }

                // PriceUpdater.update receives the full response.
                PriceUpdater.update(response);
                HashMap<String, SortedMap<Integer, Float>> smap = new HashMap();
                // Passes the minimum-version string to VersionManager only when the server sends
                // it.
                if (response.has(minimalVersionKey)) {
                    VersionManager.setSupportedMininumVersion(response.optString(minimalVersionKey));
                }

                // A present but non-string value falls back to the black default through
                // optString.
                if (response.has(fpSpaceColorKey)) {
                    spaceColor = response.optString(fpSpaceColorKey, "#000000");
                }

                // Upload counts are passed to UploadLimits only when present, so the last values
                // stay when the keys are missing.
                if (response.has("LocalUploadNum")) {
                    UploadLimits.setLocalUploadNumber(response.optInt("LocalUploadNum"));
                }

                if (response.has("ServerUploadNum")) {
                    UploadLimits.setServerUploadNumber(response.optInt("ServerUploadNum"));
                }

                // Copies each entry of shippingEstimate as a string into a new map. For example,
                // {"std":"3-5","exp":"1-2"} gives std → "3-5" and exp → "1-2". Keys left out of a
                // new response drop out of the map.
                if (response.has(shippingEstimateKey)) {
                    JSONObject dayObject = response.optJSONObject(shippingEstimateKey);
                    shippingDayEstimates = new HashMap();
                    if (shippingDayEstimates != null) {
                        JSONArray keys = dayObject.names();

                        for (int i = 0; i < keys.length(); ++i) {
                            String key = (String) keys.get(i);
                            String value = dayObject.getString(key);
                            shippingDayEstimates.put(key, value);
                        }
                    }
                }

                // A failure here is caught locally, so a bad addressLimits block does not stop the
                // rest of the parse.
                if (response.has(addressLimitsKey)) {
                    try {
                        JSONObject limitObject = response.getJSONObject(addressLimitsKey);
                        if (limitObject != null && limitObject.length() > 0) {
                            addressFieldLimits = new HashMap();
                            JSONArray keys = limitObject.names();

                            for (int i = 0; i < keys.length(); ++i) {
                                try {
                                    String key = (String) keys.get(i);
                                    // Integer.decode accepts decimal and hex text: "35" gives 35
                                    // and "0x1F" gives 31. An entry that fails is skipped and the
                                    // others are kept.
                                    Integer value = Integer.decode(limitObject.getString(key));
                                    addressFieldLimits.put(key, value);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // A new list replaces the old one whenever the key is present, so an empty array
                // clears all blocked zips.
                if (response.has(blockZipsKey)) {
                    JSONArray zipArray = response.getJSONArray(blockZipsKey);
                    blockZips = new ArrayList();

                    for (int i = 0; i < zipArray.length(); ++i) {
                        String zipStr = zipArray.getString(i);
                        blockZips.add(zipStr);
                    }
                }

                // If the value is not an object, toString on the null result throws, and the catch
                // stores an empty string. getCountryList then falls back to the in-memory field.
                if (response.has("country_list")) {
                    try {
                        countryList = response.optJSONObject("country_list");
                        PreferenceStore.instance().putString("country_list", countryList.toString());
                    } catch (Exception e) {
                        PreferenceStore.instance().putString("country_list", "");
                    }
                }
                // Replaced only when the response carries the array; the entries stay as raw JSON
                // objects.
                JSONArray blockAddressArray = response.optJSONArray(blockAddressKey);
                if (blockAddressArray != null) {
                    blockAddresses = new ArrayList();

                    for (int i = 0; i < blockAddressArray.length(); ++i) {
                        JSONObject obj = blockAddressArray.getJSONObject(i);
                        blockAddresses.add(obj);
                    }
                }

                // Methods are lowercased as they are stored, so "Card" becomes "card" and
                // comparisons should use lowercase names.
                if (response.has(paymentMethodsKey)) {
                    JSONArray payments = response.getJSONArray(paymentMethodsKey);
                    paymentMethods = new ArrayList();

                    for (int i = 0; i < payments.length(); ++i) {
                        String method = payments.getString(i).toLowerCase();
                        paymentMethods.add(method);
                    }
                }

                // getString throws on a non-string value, which would stop the remaining sections.
                if (response.has(klarnaSwitchKey)) {
                    setKlarnaChannel(response.getString(klarnaSwitchKey));
                }

                if (response.has(productsKey)) {
                    try {
                        response.getJSONObject(productsKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Template sections are optional; each product's template and overlays are handed
                // to its own singleton only when present.
                JSONObject templatesObject = response.optJSONObject(templatesKey);
                if (templatesObject != null) {
                    JSONObject blanketTemplate = templatesObject.optJSONObject(blanketKey);
                    if (blanketTemplate != null) {
                        BlanketTemplates.getInstance().setTemplate(blanketTemplate);
                    }

                    JSONObject blanketOverlays = templatesObject.optJSONObject(blanketOverlaysKey);
                    if (blanketOverlays != null) {
                        BlanketTemplates.getInstance().setOverlays(blanketOverlays);
                    }

                    JSONObject nordeVioTemplate = templatesObject.optJSONObject("nordevio");
                    if (nordeVioTemplate != null) {
                        NordeVioTemplates.getInstance().setTemplate(nordeVioTemplate);
                    }

                    JSONObject nordeVioOverlays = templatesObject.optJSONObject("nordevio_overlays");
                    if (nordeVioOverlays != null) {
                        NordeVioTemplates.getInstance().setOverlays(nordeVioOverlays);
                    }

                    // The mug map is rebuilt under the same Price class lock that getMugTemplate
                    // holds, so readers never see it half-filled.
                    JSONObject mugObject = templatesObject.optJSONObject(mugKey);
                    if (mugObject != null) {
                        synchronized (Price.class) {
                            mugTemplates.clear();
                            Iterator<String> iterator = mugObject.keys();

                            while (iterator.hasNext()) {
                                String identifier = iterator.next();
                                // JSON null entries are skipped, so their identifiers are left out
                                // of the rebuilt map.
                                if (!mugObject.isNull(identifier)) {
                                    Logger.d("MugTemplate", String.format("template id--->%s", identifier));
                                    MugTemplate templateObject = new MugTemplate(mugObject.optJSONObject(identifier));
                                    templateObject.setId(identifier);
                                    mugTemplates.put(identifier, templateObject);

                                    // Each template item's image is queued in ImageCacheHelper as
                                    // soon as its template is parsed.
                                    for (MugTemplateItem item : templateObject.getItems()) {
                                        ImageCacheHelper.getInstance().cache(item.imageUrl);
                                    }
                                }
                            }
                        }
                    }

                    // An empty or missing overlay object keeps the previous overlays; only a
                    // non-empty one replaces them.
                    JSONObject mugOverlaysObject = templatesObject.optJSONObject(mugOverlaysKey);
                    if (mugOverlaysObject != null && mugOverlaysObject.length() > 0) {
                        mugOverlays.clear();
                        JSONArray keys = mugOverlaysObject.names();

                        // names() returns null for an object with no keys, hence the null check in
                        // the loop condition.
                        for (int i = 0; keys != null && i < keys.length(); ++i) {
                            try {
                                String overlayKey = keys.get(i).toString();
                                String urlString = mugOverlaysObject.optString(overlayKey);
                                mugOverlays.put(overlayKey, urlString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    JSONObject pillowOverlaysObject = templatesObject.optJSONObject(pillowOverlaysKey);
                    if (pillowOverlaysObject != null && pillowOverlaysObject.length() > 0) {
                        pillowOverlays.clear();
                        JSONArray keys = pillowOverlaysObject.names();

                        for (int i = 0; keys != null && i < keys.length(); ++i) {
                            try {
                                String overlayKey = keys.get(i).toString();
                                String urlString = pillowOverlaysObject.optString(overlayKey);
                                pillowOverlays.put(overlayKey, urlString);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Mask templates and the other upsell templates read the same objects;
                    // UpsellTemplates gets the whole response, not only the templates block.
                    MaskParser.parseMaskJSON(templatesObject);
                    UpsellTemplates.updateTemplates(response);
                }

                // A non-empty drawer list is persisted first, so getDrawerList can rebuild it in a
                // later session, and then loaded into memory. An empty or missing list keeps the
                // current items.
                JSONArray drawerArray = response.optJSONArray("drawer_list");
                if (drawerArray != null && drawerArray.length() > 0) {
                    PreferenceStore.instance().putString("drawer_list", drawerArray.toString());
                    loadDrawerItems(drawerArray);
                }

                remindEnabled = JsonUtil.optBoolean(response, remindKey, false);
                // Address validation maps are passed to SmartyStreetsAPIHelper only when present.
                if (response.has("address_validation_action")) {
                    SmartyStreetsAPIHelper.getsInstance().updateAddressValidationMap(response.optJSONObject("address_validation_action"));
                }

                if (response.has("address_validation_dpv")) {
                    SmartyStreetsAPIHelper.getsInstance().updateAddressValidationDpvMap(response.optJSONObject("address_validation_dpv"));
                }

                // Builds the new price table in a local map, so readers keep the old table until
                // it is complete.
                HashMap<String, ArrayList<PrintPriceEntry>> pmap = new HashMap();
                // getJSONObject throws when priceTable is missing. That skips every later section,
                // including caching, and leaves isReady as it was.
                JSONObject fromObjects2 = response.getJSONObject(priceTableKey);
                JSONArray sizeKeys = fromObjects2.names();

                for (int i = 0; i < sizeKeys.length(); ++i) {
                    String sizeKey = sizeKeys.optString(i);
                    // Server size keys are converted through ResponseSizeKeys before use, so
                    // getPrintPrice callers must pass the converted key.
                    String convertedKey = ResponseSizeKeys.convertFromResponseSizeKey(sizeKey);
                    if (fromObjects2.has(sizeKey)) {
                        JSONObject fromEntry0 = fromObjects2.getJSONObject(sizeKey);
                        ArrayList<PrintPriceEntry> list = new ArrayList();
                        JSONArray fromItems = fromEntry0.getJSONArray(itemsKey);

                        for (int j = 0; j < fromItems.length(); ++j) {
                            JSONObject entry = fromItems.getJSONObject(j);
                            PrintPriceEntry price = new PrintPriceEntry();
                            price.min = entry.getInt(lowNumKey);
                            price.max = entry.getInt(highNumKey);
                            // freeNum is read from the size entry, so every tier of one size gets
                            // the same free count.
                            price.free = fromEntry0.getInt(freeNumKey);
                            // Prices are read as doubles and narrowed to float. For example,
                            // {"lowNum":1,"highNum":20,"price":0.19} becomes a tier with min 1,
                            // max 20 and price 0.19f.
                            price.price = (float) entry.getDouble(priceKey);
                            list.add(price);
                        }

                        pmap.put(convertedKey, list);
                    }
                }

                if (response.has("upload_local_url")) {
                    localUploadUrl = response.optString("upload_local_url");
                }

                if (response.has("upload_remote_url")) {
                    remoteUploadUrl = response.optString("upload_remote_url");
                }

                // Both maps are assigned only after the whole table parsed, which is the point
                // where isReady becomes true.
                sortedPriceMap = smap;
                printPrices = pmap;
                // The array is kept in memory and also stored as a string under "radiaReferals",
                // which getRadiaReferals reads first.
                if (response.has(radialReferalsKey)) {
                    radialReferals = response.getJSONArray(radialReferalsKey);
                    String referrals = radialReferals.toString();
                    PreferenceStore.instance().putString("radiaReferals", referrals);
                }

                // Shows a server message at most once per timestamp. Failures throw into the local
                // catch, so they never stop the rest of the parse.
                if (response.has(inAppMsgKey)) {
                    try {
                        JSONObject fromObjects = response.getJSONObject(inAppMsgKey);
                        // The last shown timestamp is stored as a string; with none stored, "0"
                        // lets the first message through.
                        String lastTimeStampStr = PreferenceStore.instance().getString(timestampKey, "0");
                        String ts = fromObjects.getString(timestampKey);
                        boolean forceToBlock = false;
                        if (fromObjects.has(blockKey) && fromObjects.getBoolean(blockKey)) {
                            forceToBlock = true;
                        }

                        // A timestamp not newer than the stored one is rejected unless block is
                        // true. With "100" stored, "100" is skipped and "120" is shown; with block
                        // true, "100" is shown again.
                        if (Long.parseLong(ts) <= Long.parseLong(lastTimeStampStr) && !forceToBlock) {
                            throw new IllegalArgumentException("In App message time stamp is not correct!");
                        }

                        // The timestamp is saved before the dialog is built, so a message whose
                        // dialog cannot be shown is not tried again for the same timestamp.
                        PreferenceStore.instance().putString(timestampKey, ts);
                        JSONArray btnObjects = fromObjects.getJSONArray(buttonsKey);
                        // One slot more than the server buttons, for the cancel button. urls gets
                        // the same length, and its last slot stays null.
                        int btnCount = btnObjects.length() + 1;
                        final String[] btns = new String[btnCount];
                        final String[] urls = new String[btnObjects.length() + 1];

                        for (int i = 0; i < btnObjects.length(); ++i) {
                            btns[i] = btnObjects.getJSONObject(i).getString(nameKey);
                            urls[i] = btnObjects.getJSONObject(i).getString(urlKey);
                        }

                        // The cancel label always fills the last slot, which the negative button
                        // or the final list row uses.
                        btns[btnObjects.length()] = fromObjects.getString(cancelButtonKey);
                        // With no current activity the message is dropped, and its timestamp is
                        // already stored.
                        final Activity activity = FBYActivity.getLastPossibleActivity();
                        if (activity != null) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setCancelable(false);
                            final boolean shouldExit = forceToBlock;
                            // Up to two server buttons fit a standard alert. For example, two
                            // server buttons give btnCount 3: btns[0] goes on the positive button,
                            // btns[1] on the neutral one and cancel on the negative one.
                            if (btnCount <= 3) {
                                builder.setTitle(fromObjects.getString(titleKey));
                                builder.setMessage(fromObjects.getString(messageKey));
                                // The cancel button's listener receives forceToBlock, while the
                                // other buttons receive their URLs.
                                builder.setNegativeButton(btns[btnCount - 1], new InAppButtonListener(forceToBlock));
                                if (btnCount >= 2) {
                                    builder.setPositiveButton(btns[0], new InAppButtonListener(urls[0]));
                                }

                                if (btnCount == 3) {
                                    builder.setNeutralButton(btns[1], new InAppButtonListener(urls[1]));
                                }
                            } else {
                                // Three or more server buttons switch to a list, in which case the
                                // title is not set.
                                builder.setMessage(fromObjects.getString(messageKey));
                                builder.setItems(btns, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {
                                            // The cancel row has a null URL, so tapping it opens
                                            // nothing. Any failure to start the view intent is
                                            // ignored.
                                            if (urls[which] != null) {
                                                Intent intent = new Intent("android.intent.action.VIEW");
                                                intent.setData(Uri.parse(urls[which]));

                                                try {
                                                    activity.startActivity(intent);
                                                } catch (Exception e) {
                                                }
                                            }

                                            // The last row is cancel. When block was set, tapping
                                            // it ends the process with System.exit(0), since the
                                            // dialog cannot be dismissed any other way.
                                            if (which == urls.length - 1 && shouldExit) {
                                                System.exit(0);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                            }

                            // The dialog is posted to the main thread because this method may run
                            // on the background handler used by restorePriceTable.
                            PurpleRainApp.getLastInstance().postMain(new Runnable() {
                                public void run() {
                                    try {
                                        builder.create().show();
                                    } catch (Exception e) {
                                    }

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The states object is replaced only when present; a bad value is caught locally
                // and the old one is kept.
                if (response.has(statesKey)) {
                    try {
                        states = response.getJSONObject(statesKey);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // photoSourceArray is updated whenever the key is present, but PhotoSourceLoader
                // is called only for a non-empty array.
                if (response.has("photoSourceArray")) {
                    photoSourceArray = response.optJSONArray("photoSourceArray");
                    if (photoSourceArray != null && photoSourceArray.length() >= 1) {
                        PhotoSourceLoader.getInstance().load(photoSourceArray);
                    }
                }

                // Picks one preload array for the screen type. PHONE_1x2 reads "aspect_ratio_2",
                // PAD_3x4 reads "ipad" and any other type reads "other", so the server must send
                // all three to cover every device.
                if (response.has(preloadKey)) {
                    DeviceTypeChecker.DeviceType deviceType = DeviceTypeChecker.checkDeviceType(PurpleRainApp.getLastInstance());

                    String deviceKey = "";
                    //noinspection EnumSwitchStatementWhichMissesCases
                    switch (deviceType) {
                        case PHONE_1x2:
                            deviceKey = "aspect_ratio_2";
                            break;
                        case PAD_3x4:
                            deviceKey = "ipad";
                            break;
                        default:
                            deviceKey = "other";
                    }

                    try {
                        JSONObject obj = response.optJSONObject(preloadKey);
                        if (obj != null) {
                            // optJSONArray returns null when the chosen device key is missing,
                            // which clears the previous preloadArray.
                            preloadArray = obj.optJSONArray(deviceKey);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Drawer names and expiry times from the consts object go to PreferenceStore,
                // where the getNameFor… and expiry getters read them.
                if (response.has(constsKey)) {
                    JSONObject consObject = response.optJSONObject(constsKey);

                    try {
                        String name = consObject.optString(mug_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_MUG));
                        // A name is written only when it differs from the stored one. A missing
                        // name resolves to the resource default, so leaving it out stores that
                        // default.
                        if (!PreferenceStore.instance().getString(mug_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_MUG)).equals(name)) {
                            PreferenceStore.instance().putString(mug_drawer_item_nameKey, name);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String name = consObject.optString(magnet_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_MAKE_MY_MAGNET));
                        if (!PreferenceStore.instance().getString(magnet_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_MAKE_MY_MAGNET)).equals(name)) {
                            PreferenceStore.instance().putString(magnet_drawer_item_nameKey, name);
                        }
                    } catch (Exception e) {
                    }

                    // putLong takes the value first and the key second; a missing expiry stores
                    // 172800.
                    PreferenceStore.instance().putLong(consObject.optLong(magnet_drawer_item_expired_timeKey, 172800L), magnet_drawer_item_expired_timeKey);

                    try {
                        String name = consObject.optString(deluxe_canvas_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_CANVAS));
                        if (!PreferenceStore.instance().getString(deluxe_canvas_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_PHOTO_CANVAS)).equals(name)) {
                            PreferenceStore.instance().putString(deluxe_canvas_drawer_item_nameKey, name);
                        }
                    } catch (Exception e) {
                    }

                    PreferenceStore.instance().putLong(consObject.optLong(deluxe_canvas_drawer_item_expired_timeKey, 172800L), deluxe_canvas_drawer_item_expired_timeKey);

                    try {
                        String name = consObject.optString(blanket_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_BLANKET));
                        if (!PreferenceStore.instance().getString(blanket_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_BLANKET)).equals(name)) {
                            PreferenceStore.instance().putString(blanket_drawer_item_nameKey, name);
                        }
                    } catch (Exception e) {
                    }

                    PreferenceStore.instance().putLong(consObject.optLong(blanket_drawer_item_expired_timeKey, 172800L), blanket_drawer_item_expired_timeKey);

                    try {
                        String name = consObject.optString(mask_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_MASK));
                        if (!PreferenceStore.instance().getString(mask_drawer_item_nameKey, PurpleRainApp.getLastInstance().getString(R.string.TXT_FREE_MASK)).equals(name)) {
                            PreferenceStore.instance().putString(mask_drawer_item_nameKey, name);
                        }
                    } catch (Exception e) {
                    }

                    PreferenceStore.instance().putLong(consObject.optLong(mask_drawer_item_expired_timeKey, 172800L), mask_drawer_item_expired_timeKey);
                }

                // The sweepstakes and conduct-policy values change only when their keys are
                // present. getString on the URLs throws on a non-string value and stops the
                // remaining sections.
                if (response.has("sweepstakes_tou_switch")) {
                    sweepStakeSwitchOn = JsonUtil.optBoolean(response, "sweepstakes_tou_switch", false);
                }

                if (response.has("sweepstakes_tou_url")) {
                    sweepStakeTermsUrl = response.getString("sweepstakes_tou_url");
                }

                if (response.has("conduct_policy_switch")) {
                    conductPolicyOn = JsonUtil.optBoolean(response, "conduct_policy_switch", false);
                }

                if (response.has("conduct_policy_url")) {
                    conductPolicyUrl = response.getString("conduct_policy_url");
                }

                // Case is ignored: an ab_test reward value of "Reward" or "REWARD" stores true.
                // Any other value, or none, stores false.
                JSONObject abTestObject = response.optJSONObject("ab_test");
                if (abTestObject != null) {
                    PreferenceStore.instance().putBoolean("reward_invite_earn_message_tag", abTestObject.optString("reward", "").toLowerCase().equals("reward"));
                }

                if (response.has("mug_confirm_notice_texts")) {
                    mugConfirmNoticeTexts = response.optJSONObject("mug_confirm_notice_texts");
                }

                // Unlike most sections, the invite rule is cleared when absent, so
                // getInviteAndEarnRule returns an empty string after such a response.
                if (response.has("invite_link_rule")) {
                    inviteLinkRule = response.getJSONObject("invite_link_rule");
                } else {
                    inviteLinkRule = null;
                }

                if (response.has("correctional_facility_page")) {
                    correctionalFacilityData = response.optJSONObject("correctional_facility_page");
                }

                // Caching runs last, so only a response that got through every section above is
                // saved for restorePriceTable.
                cachePriceJson(response);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Rebuilds the shared drawer list under the Price class lock. An entry that is not an object,
     * or that fails to load, is skipped, so one bad item does not drop the rest.
     */
    private static synchronized void loadDrawerItems(JSONArray array) {
        drawerItems.clear();
        JSONArray cacheArray = new JSONArray();

        for (int i = 0; i < array.length(); ++i) {
            JSONObject jsonObj = array.optJSONObject(i);
            if (jsonObj != null) {
                try {
                    DrawerItem item = DrawerItem.loadFromJson(jsonObj);
                    drawerItems.add(item);
                    // The new and tapped icon URLs are collected so IconCache can preload both
                    // states before the drawer is shown.
                    if (!TextUtils.isEmpty(item.getIcon_url_new())) {
                        cacheArray.put(item.getIcon_url_new());
                    }

                    if (!TextUtils.isEmpty(item.getIcon_url_tapped())) {
                        cacheArray.put(item.getIcon_url_tapped());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Preloads the icons only after the list is complete, in a single call.
        IconCache.getInstance().preload(cacheArray);
    }

    /**
     * Picks one of three bundled drawable URLs by screen type: PHONE_1x2, PAD_3x4, and any other
     * type.
     */
    public static String getRewardsWelcomeUrl() {
        String url = "";
        DeviceTypeChecker.DeviceType deviceType = DeviceTypeChecker.checkDeviceType(PurpleRainApp.getLastInstance());

        //noinspection EnumSwitchStatementWhichMissesCases
        switch (deviceType) {
            case PHONE_1x2:
                url = "drawable://2131231610";
                break;
            case PAD_3x4:
                url = "drawable://2131231611";
                break;
            default:
                url = "drawable://2131231612";
        }

        return url;
    }

    /**
     * Mirrors the face detection key in Cart as applyPriceJson stored it, and false until then.
     */
    public static boolean isFaceDetectionEnabled() {
        return PreferenceStore.instance().getBoolean("FaceDetectionEnable", false);
    }

    private static void setFaceDetectionEnabled(boolean enabled) {
        PreferenceStore.instance().putBoolean("FaceDetectionEnable", enabled);
    }

    /**
     * Prefers the copy persisted by applyPriceJson, so referrals survive a restart. An unreadable
     * or empty stored string falls back to the in-memory array, which may be null.
     */
    public static JSONArray getRadiaReferals() {
        try {
            String jsonStr = PreferenceStore.instance().getString("radiaReferals", (String) null);
            if (jsonStr != null && !jsonStr.isEmpty()) {
                return new JSONArray(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return radialReferals;
    }

    /**
     * Reads the persisted country list first. An empty string, which is stored when the server
     * value was not an object, falls back to the in-memory field.
     */
    public static JSONObject getCountryList() {
        try {
            String jsonStr = PreferenceStore.instance().getString("country_list", (String) null);
            if (jsonStr != null && !jsonStr.isEmpty()) {
                return new JSONObject(jsonStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return countryList;
    }

    public static String getSpaceColor() {
        return spaceColor;
    }

    /**
     * The show getters default to true, so each link shows until some response has been applied;
     * applyPriceJson then stores false for any key the server leaves out.
     */
    public static boolean showPBLinkInDrawer() {
        return PreferenceStore.instance().getBoolean(showPblinkInDrawerKey, true);
    }

    public static boolean showPTLinkInDrawer() {
        return PreferenceStore.instance().getBoolean(showPtlinkInDrawerKey, true);
    }

    public static boolean showFCLinkInDrawer() {
        return PreferenceStore.instance().getBoolean(showFclinkInDrawerKey, true);
    }

    public static boolean showInkLinkInDrawer() {
        return PreferenceStore.instance().getBoolean(showInklinkInDrawerKey, true);
    }

    public static boolean showGiftLinkInDrawer() {
        return PreferenceStore.instance().getBoolean(showGiftlinkInDrawerKey, true);
    }

    public static boolean showPBLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean(showPblinkInMyOrderKey, true);
    }

    public static boolean showPTLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean(showPtlinkInMyOrderKey, true);
    }

    public static boolean showFCLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean(showFclinkInMyOrderKey, true);
    }

    public static boolean showInkLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean(showInklinkInMyOrderKey, true);
    }

    public static boolean showGiftLinkInMyOrder() {
        return PreferenceStore.instance().getBoolean(showGiftlinkInMyOrderKey, true);
    }

    /**
     * Link getters fall back to a locale-based default from LocaleHelper until the server sends a
     * non-empty link.
     */
    public static String getGiftLink() {
        return PreferenceStore.instance().getString(giftlinkKey, LocaleHelper.getDefaultFGLinkClassifiedByLocale());
    }

    public static String getPBLink() {
        return PreferenceStore.instance().getString(pblinkKey, LocaleHelper.getDefaultPBLinkClassifiedByLocale());
    }

    public static String getPTLink() {
        return PreferenceStore.instance().getString(ptlinkKey, LocaleHelper.getDefaultPTLinkClassifiedByLocale());
    }

    public static String getFCLink() {
        return PreferenceStore.instance().getString(fclinkKey, LocaleHelper.getDefaultFCLinkClassifiedByLocale());
    }

    public static String getInkLink() {
        return PreferenceStore.instance().getString(inklinkKey, LocaleHelper.getDefaultINKLinkClassifiedByLocale());
    }

    /**
     * My-order links have no locale default and return an empty string until the server sends one.
     */
    public static String getGiftLinkInMyOrder() {
        return PreferenceStore.instance().getString(giftlinkMyOrderKey, "");
    }

    public static String getPBLinkInMyOrder() {
        return PreferenceStore.instance().getString(pblinkMyOrderKey, "");
    }

    public static String getPTLinkInMyOrder() {
        return PreferenceStore.instance().getString(ptlinkMyOrderKey, "");
    }

    public static String getFCLinkInMyOrder() {
        return PreferenceStore.instance().getString(fclinkMyOrderKey, "");
    }

    public static String getInkLinkInMyOrder() {
        return PreferenceStore.instance().getString(inklinkMyOrderKey, "");
    }

    /**
     * Held under the class lock that applyPriceJson uses while rebuilding the map. Returns null
     * for an empty name, an empty map or an unknown identifier.
     */
    public static synchronized MugTemplate getMugTemplate(String templateName) {
        if (!TextUtils.isEmpty(templateName) && mugTemplates != null && mugTemplates.size() > 0) {
            return (MugTemplate) mugTemplates.get(templateName);
        } else {
            return null;
        }
    }

    /**
     * Replaced only when a response carries mug_confirm_notice_texts, and null until then.
     */
    public static JSONObject getmMugConfirmNoticeTexts() {
        return mugConfirmNoticeTexts;
    }

    /**
     * Both SmartyStreets switches default to true, matching the defaults applyPriceJson stores
     * when the keys are missing.
     */
    public static boolean shouldWriteSmartystreetsLog() {
        return PreferenceStore.instance().getBoolean(writeSmartystreetsLogKey, true);
    }

    public static boolean enableSmartystreets() {
        return PreferenceStore.instance().getBoolean(checkSmartystreetsApiKey, true);
    }

    /**
     * Either local disable flag forces false; otherwise the server's cc_luhn_test_enabled value is
     * returned, and false when it has never been set.
     */
    public static boolean enableCreditCardLuhnCheck() {
        return !PreferenceStore.instance().getBoolean("DisableCCLuhnTest", false) && !PreferenceStore.instance().getBoolean("DisableBraintree", false) ? PreferenceStore.instance().getBoolean(ccLuhnTestEnabledKey, false) : false;
    }

    /**
     * Pushes the stored flag to SalesBannerManager on each call, then returns it.
     */
    public static boolean displayGarleVelSalesBanner() {
        SalesBannerManager.getInstance().setBannerEnabled(PreferenceStore.instance().getBoolean(isFridaySaleGarlevelBannerKey, false));
        return PreferenceStore.instance().getBoolean(isFridaySaleGarlevelBannerKey, false);
    }

    /**
     * Pushes the stored banner text to SalesBannerManager on each call, then returns it; the
     * result is empty when none was stored.
     */
    public static String getGarleVelSalesBanner() {
        SalesBannerManager.getInstance().setSalesBanner(PreferenceStore.instance().getString(fridaySaleGarlevelBannerKey, ""));
        return PreferenceStore.instance().getString(fridaySaleGarlevelBannerKey, "");
    }

    public static boolean getTogglePromoCode() {
        return PreferenceStore.instance().getBoolean("toggle_promo_code", false);
    }

    public static boolean getPCUTogglePromoCode() {
        return PreferenceStore.instance().getBoolean("pcu_toggle_promo_code", false);
    }

    /**
     * The server sends these toggles as integers: only 1 turns them on, and 0, 2 or a missing
     * value turn them off.
     */
    public static void setTogglePromoCode(int value) {
        PreferenceStore.instance().putBoolean("toggle_promo_code", value == 1);
    }

    public static void setPCUTogglePromoCode(int value) {
        PreferenceStore.instance().putBoolean("pcu_toggle_promo_code", value == 1);
    }

    /**
     * Stored by applyPriceJson on every apply, with false when ss_business_address is missing.
     */
    public static boolean getToggleSsBusinessAddress() {
        return PreferenceStore.instance().getBoolean("ss_business_address", false);
    }

    public static void setToggleSsBusinessAddress(boolean value) {
        PreferenceStore.instance().putBoolean("ss_business_address", value);
    }

    public static boolean isClientFirebaseDisable() {
        return PreferenceStore.instance().getBoolean("client_firebase_disable", false);
    }

    /**
     * Updates the live tracking switch in AnalyticsEvents and stores the flag, which defaults to
     * true when unset.
     */
    public static void setAmpilitudeEnable(boolean enable) {
        AnalyticsEvents.setAmplitudeTrackOpen(enable);
        PreferenceStore.instance().putBoolean("switch_amplitude", enable);
    }

    public static boolean isAmplitudeEnable() {
        return PreferenceStore.instance().getBoolean("switch_amplitude", true);
    }

    /**
     * Collection is switched off only on a change from enabled to disabled, but switched on on
     * every call with false. The flag is stored after the check, so the check sees the previous
     * value.
     */
    public static void setClientFirebaseDisable(boolean disable) {
        if (!isClientFirebaseDisable() && disable) {
            FirebaseAnalytics.getInstance(PurpleRainApp.getLastInstance()).setAnalyticsCollectionEnabled(false);
        }

        if (!disable) {
            FirebaseAnalytics.getInstance(PurpleRainApp.getLastInstance()).setAnalyticsCollectionEnabled(true);
        }

        PreferenceStore.instance().putBoolean("client_firebase_disable", disable);
    }

    public static boolean isClientAppsFlyerDisable() {
        return PreferenceStore.instance().getBoolean("client_appsflyer_disable", false);
    }

    /**
     * Purchase events are on only when AppsFlyer is not disabled and the s2s flag, which defaults
     * to true, is true.
     */
    public static boolean isClientAppsFlyerPurchaseEventEnable() {
        return !isClientAppsFlyerDisable() && PreferenceStore.instance().getBoolean("client_appsflyer_s2s_disable", true);
    }

    /**
     * Anonymization is requested only on a change from enabled to disabled; the shown code never
     * calls anonymizeUser(false) when the switch is turned back off.
     */
    public static void setClientAppsFlyerDisable(boolean disable) {
        if (!isClientAppsFlyerDisable() && disable && AppsFlyerLib.getInstance() != null) {
            AppsFlyerLib.getInstance().anonymizeUser(disable);
        }

        PreferenceStore.instance().putBoolean("client_appsflyer_disable", disable);
    }

    public static void setToggleEmailCheck(boolean enable) {
        PreferenceStore.instance().putBoolean("email_check_switch", enable);
    }

    public static void setShowFreePrintYourWorldIcon(boolean enable) {
        PreferenceStore.instance().putBoolean("show_your_world_icon", enable);
    }

    public static boolean getToggleEmailCheck() {
        return PreferenceStore.instance().getBoolean("email_check_switch", false);
    }

    /**
     * Always false for the US locale, whatever the server sends; elsewhere it follows switch_3ds.
     */
    public static boolean is3DSEnabled() {
        return LocaleHelper.isUS() ? false : PreferenceStore.instance().getBoolean("switch_3ds", false);
    }

    public static void set3DSEnabled(boolean enable) {
        PreferenceStore.instance().putBoolean("switch_3ds", enable);
    }

    /**
     * Only the US locale can enable this; elsewhere the stored switch is ignored.
     */
    public static boolean isTeresaEnabled() {
        return LocaleHelper.isUS() && PreferenceStore.instance().getBoolean("teresa_select_size_po_switch", false);
    }

    private static void setTeresaSelectSizePo(boolean enabled) {
        PreferenceStore.instance().putBoolean("teresa_select_size_po_switch", enabled);
    }

    /**
     * An empty or null URL removes the key, so getTeresaOverlayUrl returns its empty default.
     */
    private static void setTeresaOverlayUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            PreferenceStore.instance().remove("teresa_select_size_po_url");
        } else {
            PreferenceStore.instance().putString("teresa_select_size_po_url", url);
        }

    }

    public static String getTeresaOverlayUrl() {
        return PreferenceStore.instance().getString("teresa_select_size_po_url", "");
    }

    /**
     * Selects which bound getShippingDay reads: min or max of the std, exp, elv_std and elv_exp
     * ranges, plus the single elv_extra_days value.
     */
    public static enum ShippingDay {
        FBYShippingDayStdMin,
        FBYShippingDayStdMax,
        FBYShippingDayExpMin,
        FBYShippingDayExpMax,
        FBYShippingDayElvStdMin,
        FBYShippingDayElvStdMax,
        FBYShippingDayElvExpMin,
        FBYShippingDayElvExpMax,
        FBYShippingDayElvExtraDay;

        private ShippingDay() {
        }
    }

    /**
     * Each constant maps to one addressLimits key (addr1, addr2, addr3, city, zip) in
     * getAddressFieldLimit.
     */
    public static enum AddressField {
        FieldAddr1,
        FieldAddr2,
        FieldAddr3,
        FieldCity,
        FieldZip;

        private AddressField() {
        }
    }

    /**
     * One drawer row as sent in the server drawer_list. loadDrawerItems builds these through
     * loadFromJson, and getDrawerList returns them in list order.
     */
    public static class DrawerItem {
        private String id;
        private String icon_url_new;
        private String icon_url_tapped;
        private String text;
        private String target_url;
        private String type;
        private String textColor;
        private String iconColor;
        private String unlock_text;
        private String redeem_text;
        /**
         * False for every item built by loadFromJson; only setFreePCUItem changes it.
         */
        private boolean isFreePCUItem = false;

        public DrawerItem() {
        }

        public String getId() {
            return this.id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getIcon_url_new() {
            return this.icon_url_new;
        }

        public void setIcon_url_new(String icon_url_new) {
            this.icon_url_new = icon_url_new;
        }

        public String getIcon_url_tapped() {
            return this.icon_url_tapped;
        }

        public void setIcon_url_tapped(String icon_url_tapped) {
            this.icon_url_tapped = icon_url_tapped;
        }

        public String getText() {
            return this.text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getTarget_url() {
            return this.target_url;
        }

        public void setTarget_url(String target_url) {
            this.target_url = target_url;
        }

        public String getType() {
            return this.type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTextColor() {
            return this.textColor;
        }

        public void setTextColor(String textColor) {
            this.textColor = textColor;
        }

        public String getIconColor() {
            return this.iconColor;
        }

        public void setIconColor(String iconColor) {
            this.iconColor = iconColor;
        }

        public String getUnlock_text() {
            return this.unlock_text;
        }

        public void setUnlock_text(String unlock_text) {
            this.unlock_text = unlock_text;
        }

        public String getRedeem_text() {
            return this.redeem_text;
        }

        public void setRedeem_text(String redeem_text) {
            this.redeem_text = redeem_text;
        }

        public boolean isFreePCUItem() {
            return this.isFreePCUItem;
        }

        public void setFreePCUItem(boolean freePCUItem) {
            this.isFreePCUItem = freePCUItem;
        }

        /**
         * Copies each field with optString, so a missing field becomes "" rather than null. The
         * two color fields are the exception: they are set only when non-empty and otherwise stay
         * null.
         */
        public static DrawerItem loadFromJson(JSONObject jsonObj) {
            DrawerItem item = new DrawerItem();
            item.setId(jsonObj.optString("id"));
            item.setType(jsonObj.optString("type"));
            item.setIcon_url_new(jsonObj.optString("icon_url_new"));
            item.setIcon_url_tapped(jsonObj.optString("icon_url_tapped"));
            item.setText(jsonObj.optString("text"));
            item.setTarget_url(jsonObj.optString("target_url"));
            // Leaving the colors null, not "", when the server omits them lets callers tell an
            // unset color from a given one.
            String textColor = jsonObj.optString("text_color");
            if (!TextUtils.isEmpty(textColor)) {
                item.setTextColor(textColor);
            }

            String iconColor = jsonObj.optString("icon_color");
            if (!TextUtils.isEmpty(iconColor)) {
                item.setIconColor(iconColor);
            }

            item.setUnlock_text(jsonObj.optString("unlock_text"));
            item.setRedeem_text(jsonObj.optString("redeem_text"));
            return item;
        }
    }
}
