/*
 * Keeps the A/B experiment assignments for the app and answers which variation is active for a
 * named experiment. The server JSON, an object keyed by experiment name, is cached in a static
 * field and mirrored as one string in AppPreferences under the kABTest key. The cache is reloaded
 * from preferences whenever it is null. Each lookup checks the in-memory WINNER_AB_VALUE overrides
 * first, then parses that experiment's entry with Gson into ABTestModel or McActivityModel. All
 * state is static and shared by every caller, so a clear or set affects all later lookups.
 */
package com.zalrolix.repository;

import android.text.TextUtils;

import app.core3.AppPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.alnoro.wrenda.commonlibrary.tools.network.GSONUtil;
import com.zalrolix.repository.model.BaseABModel;
import com.zalrolix.screens.garlevel.upsell.mc.McActivityModel;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FPABTestRepository {

    /**
     * Compares case-insensitively against "A" and DEFAULT_A. Because getVariationValue falls back
     * to "A", an experiment with no override and no stored entry also counts as baseline.
     */
    public static boolean isVariationBaseline(String experimentName) {
        String result = getVariationValue(experimentName);
        return "A".equalsIgnoreCase(result) || DEFAULT_A.equalsIgnoreCase(result);
    }

    /**
     * The B, C and D checks compare case-insensitively against one letter each. An unknown
     * experiment resolves to "A", so all three return false for it.
     */
    public static boolean isVariationB(String experimentName) {
        return "B".equalsIgnoreCase(getVariationValue(experimentName));
    }

    public static boolean isVariationC(String experimentName) {
        return "C".equalsIgnoreCase(getVariationValue(experimentName));
    }

    public static boolean isVariationD(String experimentName) {
        return "D".equalsIgnoreCase(getVariationValue(experimentName));
    }

    public enum ABHolidayName {unknown, holiday, new_year,  black_friday, cyber_monday, cyber_week, wpd}
    public enum ABStatus {unknown, claim, redeem}

    //experiment names
    public static final String kABTest = "promo_overlay_ab_test";
    /**
     * Each experiment name is used as a top-level key into the stored JSON and as a key into
     * WINNER_AB_VALUE. isMcAB accepts only some of these constants.
     */
    public static final String kABShamrock1902 = "shamrock_exp_1903";
    public static final String kABShamrockNew1902 = "shamrock_new_1903";
    public static final String kABMcRib1902 = "mcrib_exp_1902";
    public static final String kABMcRibNew1902 = "mcrib_new_1902";
    public static final String kABMcRibDeluxeNew = "deluxe_new_1904";
    public static final String kABMcRibDeluxe = "deluxe_exp_1904";
    public static final String kABMcFGDeluxe = "fg_deluxe_2110";
    public static final String kABMcCardNew = "mccard_new_1904";
    public static final String kABMcCard = "mccard_exp_1904";
    public static final String kABMcCardFatherDay = "mccard_father_1906";
    public static final String kABMcPTNew = "mcpt_new_1904";
    public static final String kABMcPT = "mctiles_1907";
    public static final String kABMcInk= "mcink_1907";
    public static final String kABMcBook= "mcbooks_1907";
    public static final String kABMcMask= "mcmask_2006";
    public static final String kABMcMask2107= "mcmask_2107";
    public static final String kABMcNordeVio= "mcpopsocket_2006";
    public static final String kABMcDreamy = "mcdreamy_1909";
    public static final String kABMcDreamyNew = "mcdreamy_new_1909";
    public static final String kABMcDreamyUS = "mcdreamy_1911";
    public static final String kABMcGiftCard= "mcgiftcard";
    public static final String kABMcGiftCardNew= "mcgiftcard_new";
    public static final String kABMcNotebook= "mcnotebook_2105";
    public static final String kABMcMagnetBday= "mcmagnet_bday";
    public static final String kABMcMug= "shamrock_friday_1911";

    public static final String kABMcBlanket = "mcblanket_1907";
    public static final String kABMcBlanketNew = "mcblanket_new_1907";
    public static final String kABMcBlanketToGift = "mcfg_202006";

    public static final String kABGarleVelRank = "230220_garlevel_rank";
    public static final String kABCalendarHidePDP = "calendar_2111";
    public static final String kABMcCardChristmasDay = "mccard_christmas_1911";
    public static final String kABBilling_address = "230614_billing_zip_code";
    public static final String kABAppTray = "app_tray";
    public static final String kABSkipShippingAddress = "230511_skip_shipping_address_screen";
    public static final String kABGarlevel2Up = "garlevel_2up_banner";
    public static final String kABFacilityRestriction = "facility_restriction_experiment";
    public static final String kABGarleVelBC = "my_deals_bc_v3_experiment";

    public static final String kABShoppingCartPay = "230529_add_payments_to_sc";
    public static final String kABStreetAutoCompleteExperiment = "usstreet_autocomplete_experiment";
    public static final String kABSale8x10 = "select_sizes_sale_experiment";

    public static final String kABRemoveGarleVelSplash = "221220_garlevel_splash_new";
    public static final String kSelfSelbeDex = "stamp_price";
    public static final String kSelectPhotoExp = "pb_select_photo_overhaul";
    public static final String kABTestCraftyClicksExperiment = "crafty_clicks_experiment";

    /**
     * Only isVariationBaseline treats this value as baseline. getMcActivityModel and the B, C and
     * D checks compare against the plain letters, so this value counts as not "A" there.
     */
    public static final String DEFAULT_A = "defaultA";

    /**
     * A flag that only its accessors read and write. Nothing in the lookups checks it, so a query
     * made before it is set still returns a result, from the cache or the "A" default.
     */
    private static boolean isReady = false;

    public static Map<String, Observable> pendingABResult = new ConcurrentHashMap<>();

    /**
     * In-memory copy of the whole experiment JSON. Null means not loaded yet, or cleared;
     * getABJsonString tries to fill it from preferences on the next read.
     */
    private static JSONObject abTestJsonObject = null;



    public static boolean isReady()
    {
        return isReady;
    }

    public static void setIsReady(boolean is_Ready) {
        isReady = is_Ready;
    }

    /**
     * Adds or replaces a single experiment entry, but only when the cache is already loaded. When
     * the cache is null the entry is silently dropped. The entry is never written to preferences,
     * so a later clearABValues, or a reload after the field is reset, loses it.
     */
    public static void addABTestJSON(String experiment_name, JSONObject abTestJsonObject) {
        if (FPABTestRepository.abTestJsonObject != null) {
            try {
                FPABTestRepository.abTestJsonObject.put(experiment_name, abTestJsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call goes through the lazy loader first. The result is still null when preferences
     * hold no string or the string does not parse.
     */
    public static JSONObject getAbTestJsonObject() {
        getABJsonString();
        return FPABTestRepository.abTestJsonObject;
    }

    /**
     * Replaces the cache and persists its full string, so a later lazy load sees the same data.
     * Passing null removes the stored key, and lookups then fall back to overrides or "A".
     */
    public static void setABTestJsonObject(JSONObject abTestJsonObject) {
        FPABTestRepository.abTestJsonObject = abTestJsonObject;

        if (FPABTestRepository.abTestJsonObject != null) {
            AppPreferences.instance().putString(kABTest, FPABTestRepository.abTestJsonObject.toString());
        } else {
            AppPreferences.instance().remove(kABTest);
        }
    }

    /**
     * Drops both the memory copy and the persisted copy. From then on getVariationValue returns
     * "A" for every experiment without an override.
     */
    public static void clearABValues() {
        abTestJsonObject = null;
        AppPreferences.instance().remove(kABTest);
    }

    /**
     * Reads preferences only while the cache is null, so data set in memory is never overwritten
     * by older stored data. An empty string leaves the cache null. A parse failure is logged and
     * also leaves it null, so the next call parses the string again.
     */
    private static void getABJsonString() {
        // Load the AB test json from preferences if not loaded yet
        if (FPABTestRepository.abTestJsonObject == null) {
            // Get json string from preferences
            String json_str = AppPreferences.instance().getString(kABTest, "");
            if (!TextUtils.isEmpty(json_str)) {
                try {
                    // Get the jsonObject
                    FPABTestRepository.abTestJsonObject = new JSONObject(json_str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the variation value of the experiment, or "A" if none is known.
     *
     * @param experimentName Name of the experiment
     * @return The variation value of the experiment
     */
    public static String getVariationValue(String experimentName) {

        // An override wins over the stored JSON even when the JSON has an entry for the same name.
        if (!TextUtils.isEmpty(experimentName) && WINNER_AB_VALUE.containsKey(experimentName)) {
            return WINNER_AB_VALUE.get(experimentName);
        }

        // An empty or null name skips the JSON lookup entirely and yields the "A" default.
        if (!TextUtils.isEmpty(experimentName)) {
            BaseABModel baseABModel = getABTestModel(experimentName);
            if (baseABModel != null) {
                return baseABModel.getAbResult();
            }
        }

        return "A";
    }

    /**
     * 返回实验结果，没数据返回null
     */
    public static String getVariationValueWithoutDefaultValue(String experimentName) {

        // Same precedence as getVariationValue, but an empty name still reaches getABTestModel.
        // When neither source has an entry, the result is null instead of "A", so callers can tell
        // "no data" from "assigned A".
        if (!TextUtils.isEmpty(experimentName) && WINNER_AB_VALUE.containsKey(experimentName)) {
            return WINNER_AB_VALUE.get(experimentName);
        }
        // 根据experimentName读取数据，返回AB结果
        BaseABModel baseABModel = getABTestModel(experimentName);
        if (baseABModel != null) {
            return baseABModel.getAbResult();
        }

        return null;
    }

    /**
     * 根据 experimentName 判断是否有该实验的结果
     */
    public static boolean hasExperiment(String experimentName) {
        // True for any non-empty result, including "A". An experiment assigned to the baseline
        // still counts as present, while a missing one does not.
        String result = getVariationValueWithoutDefaultValue(experimentName);
        return !TextUtils.isEmpty(result);
    }

    public static ABTestModel getABTestModel(String experimentName) {

        // An override produces a model that carries only the name and the result. No JSON string
        // is attached, so the other fields keep their initial values.
        if (!TextUtils.isEmpty(experimentName) && WINNER_AB_VALUE.containsKey(experimentName)) {
            String win = WINNER_AB_VALUE.get(experimentName);
            ABTestModel abTestModel = new ABTestModel();
            abTestModel.setExperimentName(experimentName);
            abTestModel.setAbResult(win);
            return abTestModel;
        }
        // Return the ABTestModel from the stored json
        JSONObject jsonObject = getAbTestJsonObject();
        if (jsonObject != null) {
            // The experiment's value must be a JSON object. A missing key or a non-object value
            // gives null, and the method ends with null.
            jsonObject = jsonObject.optJSONObject(experimentName);
            if (jsonObject != null) {
                try {
                    Gson gson = GSONUtil.getGsonInstance();
                    // Gson fills fields whose names match the JSON keys. Fields with no matching
                    // key keep their initial values, for example discount stays 1 and
                    // promo_overlay stays "".
                    ABTestModel abTestModel = gson.fromJson(jsonObject.toString(), ABTestModel.class);
                    // Keeps the raw entry text on the model so callers can read keys that have no
                    // matching field.
                    abTestModel.setJsonString(jsonObject.toString());
                    return abTestModel;
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Works in two modes. A non-empty name returns that experiment's model, from the override or
     * the stored JSON. An empty or null name scans the stored JSON for the first MC experiment not
     * in variation A.
     */
    public static McActivityModel getMcActivityModel(String experimentName) {

        if (!TextUtils.isEmpty(experimentName) && WINNER_AB_VALUE.containsKey(experimentName)) {
            String win = WINNER_AB_VALUE.get(experimentName);
            McActivityModel abTestModel = new McActivityModel();
            abTestModel.setExperimentName(experimentName);
            abTestModel.setAbResult(win);
            return abTestModel;
        }

        // Return the McActivityModel from the stored json
        JSONObject jsonObject = getAbTestJsonObject();
        if (jsonObject != null) {
            // In this branch no exception is caught, so any exception that Gson throws reaches the
            // caller.
            if (!TextUtils.isEmpty(experimentName)) {
                jsonObject = jsonObject.optJSONObject(experimentName);
                if (jsonObject != null) {
                    String jsonStr = jsonObject.toString();
                    Gson gson = GSONUtil.getGsonInstance();
                    McActivityModel abTestModel = gson.fromJson(jsonStr, McActivityModel.class);
                    abTestModel.setJsonString(jsonObject.toString());
                    return abTestModel;
                }
            } else {
                // 迭代遍历所有AB
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (isMcAB(key)) {
                        // get AB model
                        FPABTestRepository.ABTestModel abTestModel = FPABTestRepository.getABTestModel(key);
                        JSONObject abJson = jsonObject.optJSONObject(key);

                        if (abTestModel != null && abJson != null) {
                            abTestModel.setJsonString(abJson.toString());
                        }

                        // return the first MC AB that is not in variation A
                        if (abTestModel != null && !"A".equalsIgnoreCase(abTestModel.getAbResult())) {
                            return abTestModel;
                        }
                    }
                }
            }
        }
        // Reached when nothing is stored, when the named entry is absent, or when every MC
        // experiment in the scan is in variation A.
        return null;
    }

    /**
     * Check if it is an MC AB experiment
     */
    public static boolean isMcAB(String experimentName) {
        // Rebuilds the list of 24 names on each call and matches by exact, case-sensitive
        // equality. Constants not listed, such as kABMcCardNew, kABMcPTNew and kABMcGiftCardNew,
        // return false, so the scan in getMcActivityModel never picks them.
        try {
            JSONArray abNamesArray = new JSONArray();
            abNamesArray.put(FPABTestRepository.kABMcRib1902);
            abNamesArray.put(FPABTestRepository.kABMcRibNew1902);
            abNamesArray.put(FPABTestRepository.kABMcRibDeluxe);
            abNamesArray.put(FPABTestRepository.kABMcRibDeluxeNew);
            abNamesArray.put(FPABTestRepository.kABMcFGDeluxe);
            abNamesArray.put(FPABTestRepository.kABShamrock1902);
            abNamesArray.put(FPABTestRepository.kABShamrockNew1902);
            abNamesArray.put(FPABTestRepository.kABMcCard);
            abNamesArray.put(FPABTestRepository.kABMcCardFatherDay);
            abNamesArray.put(FPABTestRepository.kABMcCardChristmasDay);
            abNamesArray.put(FPABTestRepository.kABMcPT);
            abNamesArray.put(FPABTestRepository.kABMcInk);
            abNamesArray.put(FPABTestRepository.kABMcBook);
            abNamesArray.put(FPABTestRepository.kABMcBlanket);
            abNamesArray.put(FPABTestRepository.kABMcBlanketToGift);
            abNamesArray.put(FPABTestRepository.kABMcMask);
            abNamesArray.put(FPABTestRepository.kABMcMask2107);
            abNamesArray.put(FPABTestRepository.kABMcNotebook);
            abNamesArray.put(FPABTestRepository.kABMcNordeVio);
            abNamesArray.put(FPABTestRepository.kABMcDreamy);
            abNamesArray.put(FPABTestRepository.kABMcGiftCard);
            abNamesArray.put(FPABTestRepository.kABMcMug);
            abNamesArray.put(FPABTestRepository.kABMcDreamyUS);
            abNamesArray.put(FPABTestRepository.kABMcMagnetBday);

            for (int i = 0; i < abNamesArray.length(); i++) {
                // The cast holds because only String constants are put into the array.
                String mcAbName = (String) abNamesArray.get(i);
                // A null or empty name matches none of the constants, so the result is false.
                if (mcAbName.equals(experimentName)) {
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            // If the array access throws, the error is logged and the name is treated as not an MC
            // experiment.
            e.printStackTrace();
        }
        return false;
    }

    // Holds the winning A/B values
    private static HashMap<String, String> WINNER_AB_VALUE = new HashMap<>();

    /**
     * Removes every override, so later lookups fall back to the stored JSON or the "A" default.
     */
    public static void initDefaultABValues() {
        WINNER_AB_VALUE.clear();
    }

    /**
     * Gson target for a single experiment entry. The snake_case field names match the JSON keys
     * directly, and the result letter and name come from McActivityModel.
     */
    public static class ABTestModel extends McActivityModel{

        private String campaign_id;
        private String pt_cta_link;
        private String fc_cta_link;
        private String fp_cta_link;
        private String pb_cta_link;
        private String ink_cta_link;
        private String tab;
        /**
         * Starts at 1, so an entry without a discount key, or a synthetic override model, reads 1
         * and not 0.
         */
        private float discount = 1;
        private String min_quantity;
        private String max_quantity;
        private String expire_info;
        private String description;
        private String title;
        private String banner;
        private String drawer_selection_ui;
        private String color;
        private String button_title;
        private String continue_button_title;
        private String discount_info;

        public String getCampaign_id() {
            return campaign_id;
        }

        public void setCampaign_id(String campaign_id) {
            this.campaign_id = campaign_id;
        }

        public String getPt_cta_link() {
            return pt_cta_link;
        }

        public void setPt_cta_link(String pt_cta_link) {
            this.pt_cta_link = pt_cta_link;
        }

        public String getFc_cta_link() {
            return fc_cta_link;
        }

        public void setFc_cta_link(String mc_cta_link) {
            this.fc_cta_link = mc_cta_link;
        }

        public String getFp_cta_link() {
            return fp_cta_link;
        }

        public void setFp_cta_link(String fp_cta_link) {
            this.fp_cta_link = fp_cta_link;
        }

        public String getPb_cta_link() {
            return pb_cta_link;
        }

        public void setPb_cta_link(String pb_cta_link) {
            this.pb_cta_link = pb_cta_link;
        }

        public String getInk_cta_link() {
            return ink_cta_link;
        }

        public void setInk_cta_link(String ink_cta_link) {
            this.ink_cta_link = ink_cta_link;
        }

        public String getTab() {
            return tab;
        }

        public void setTab(String tab) {
            this.tab = tab;
        }

        public float getDiscount() {
            return discount;
        }

        public void setDiscount(float discount) {
            this.discount = discount;
        }

        public String getMin_quantity() {
            return min_quantity;
        }

        public void setMin_quantity(String min_quantity) {
            this.min_quantity = min_quantity;
        }

        public String getMax_quantity() {
            return max_quantity;
        }

        public void setMax_quantity(String max_quantity) {
            this.max_quantity = max_quantity;
        }

        public String getExpire_info() {
            return expire_info;
        }

        public void setExpire_info(String expire_info) {
            this.expire_info = expire_info;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getDrawer_selection_ui() {
            return drawer_selection_ui;
        }

        public void setDrawer_selection_ui(String drawer_selection_ui) {
            this.drawer_selection_ui = drawer_selection_ui;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public String getButton_title() {
            return button_title;
        }

        public void setButton_title(String button_title) {
            this.button_title = button_title;
        }

        public String getContinue_button_title() {
            return continue_button_title;
        }

        public void setContinue_button_title(String continue_button_title) {
            this.continue_button_title = continue_button_title;
        }

        public String getDiscount_info() {
            return discount_info;
        }

        public void setDiscount_info(String discount_info) {
            this.discount_info = discount_info;
        }

        /**
         * Starts as an empty string, so callers get "" rather than null when the key is absent.
         */
        private String promo_overlay = "";
        private String promo_code;
        private boolean is_active;
        /**
         * Read as epoch seconds: is8x10SaleValid compares it with the current milliseconds divided
         * by 1000.
         */
        private long end_time;
        private int min_select_photo_count;
        private long last_order_ts;

        public long getLast_order_ts() {
            return last_order_ts;
        }

        public void setLast_order_ts(long last_order_ts) {
            this.last_order_ts = last_order_ts;
        }

        public String getPromo_overlay() {
            return promo_overlay;
        }

        public void setPromo_overlay(String promo_overlay) {
            this.promo_overlay = promo_overlay;
        }

        public String getPromo_code() {
            return promo_code;
        }

        public void setPromo_code(String promo_code) {
            this.promo_code = promo_code;
        }

        public boolean isIs_active() {
            return is_active;
        }

        public void setIs_active(boolean is_active) {
            this.is_active = is_active;
        }

        public long getEnd_time() {
            return end_time;
        }

        public void setEnd_time(long end_time) {
            this.end_time = end_time;
        }

        /**
         * Requires three things: is_active is set, promo_code is not empty, and the current time
         * in whole seconds is before end_time. For example, with end_time 1000, a clock of 999,900
         * ms gives 999, which is valid, while 1,000,000 ms gives 1000 and the sale is no longer
         * valid.
         */
        public boolean is8x10SaleValid() {
            return isIs_active() && !TextUtils.isEmpty(getPromo_code()) && System.currentTimeMillis() / 1000L < end_time;

        }

        public int getMin_select_photo_count() {
            return min_select_photo_count;
        }

        public void setMin_select_photo_count(int min_select_photo_count) {
            this.min_select_photo_count = min_select_photo_count;
        }
    }

    public enum ABTEST_RESULT {A, B, C, D}
}
