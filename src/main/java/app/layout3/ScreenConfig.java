/*
 * Parses a screen's styling JSON. Each top-level key becomes a BannerConfig in configs, and the
 * keys title, banner, cta_button, no_thanks and back also fill dedicated deprecated fields.
 * BannerConfig reads colours, text, sizes, button geometry and banner URLs, replacing "{platform}"
 * with "android" in the URLs. FormField, with its nested FormOption and FormDependency, parses one
 * form input's settings: strings, options, dependency rules, a generated year list and a value map
 * filled through ValueMapConsumer.
 */
package app.layout3;

import androidx.annotation.NonNull;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.page.formview.widget.DropDownPickerView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ScreenConfig {
    /**
     * Holds a BannerConfig for every top-level key of the source JSON, keyed by that name,
     * including the sections that are also stored in the deprecated fields.
     */
    public HashMap<String, BannerConfig> configs = new HashMap<>();
    public String defaultTitle = "";
    public JSONObject source;
    /**
     * The deprecated fields are set only when their key is present and stay null otherwise.
     */
    @Deprecated
    public BannerConfig bannerStyle;
    @Deprecated
    public BannerConfig backStyle;
    @Deprecated
    public BannerConfig ctaButtonStyle;
    @Deprecated
    public BannerConfig noThanksStyle;
    @Deprecated
    public BannerConfig titleStyle;

    /**
     * Style and geometry for one screen element, read from a JSON object; fields missing from the
     * JSON keep the fallbacks chosen in the constructor.
     */
    public static final class BannerConfig {
        public JSONObject addition;
        public float addMoreBtnHeight;
        public float addMoreBtnTop;
        public float addMoreBtnWidth;
        public boolean barIsWhite;
        public String borderColor;
        /**
         * The JSON constructor reads these Double fields with optDouble and no fallback, which
         * yields NaN, not the 0.0 set first, for a missing or non-numeric key; test them with
         * isNaN.
         */
        public Double bottomPaddingScale;
        public Double buttonHeightScale;
        public String color;
        public String designBannerUrl;
        public String exitBannerUrl;
        /**
         * -1 means no index was given.
         */
        public int index;
        public JSONObject json;
        public float noThanksBtnHeight;
        public float noThanksBtnTop;
        public float noThanksBtnWidth;
        public String qtyNamePlural;
        public String qtyNameSingular;
        /**
         * Integer flag read from show_name; it is 1 when absent.
         */
        public int showName;
        public boolean show;
        public String text;
        public String textPreview;
        public Double textSize;
        public String type;
        /**
         * Relative weight; it is 1 when absent.
         */
        public float weight = 1.0f;

        /**
         * Sets only the numeric defaults; strings, URLs, booleans and geometry stay null, false or
         * 0.
         */
        public BannerConfig() {
            this.textSize = Double.valueOf(0.0d);
            this.index = -1;
            this.buttonHeightScale = Double.valueOf(0.0d);
            this.bottomPaddingScale = Double.valueOf(0.0d);
            this.showName = 1;
        }

        public BannerConfig(JSONObject jSONObject) {
            this.textSize = Double.valueOf(0.0d);
            this.index = -1;
            this.buttonHeightScale = Double.valueOf(0.0d);
            this.bottomPaddingScale = Double.valueOf(0.0d);
            this.showName = 1;
            this.json = jSONObject;
            this.show = JsonUtil.optBoolean(jSONObject, "show", false);
            this.barIsWhite = JsonUtil.optBoolean(jSONObject, "bar_is_white", false);
            this.color = jSONObject.optString("color", "");
            this.type = jSONObject.optString("type", "");
            this.text = jSONObject.optString("text", "");
            this.textSize = Double.valueOf(jSONObject.optDouble("text_size"));
            this.textPreview = jSONObject.optString("text_preview", "");
            // Without a fallback, optString still yields "" for a missing key.
            this.borderColor = jSONObject.optString("border_color");
            String designBanner = jSONObject.optString("pca_design_banner", "");
            String exitBanner = jSONObject.optString("pca_exit_banner", "");
            this.index = jSONObject.optInt("index", -1);
            this.addition = jSONObject.optJSONObject("addition");
            this.buttonHeightScale = Double.valueOf(jSONObject.optDouble("button_height_scale"));
            this.bottomPaddingScale = Double.valueOf(jSONObject.optDouble("bottom_padding_scale"));
            this.weight = (float) jSONObject.optDouble("weight", 1.0d);
            // Banner URLs carry a platform placeholder
            if (designBanner.contains("{platform}")) {
                // Every occurrence is replaced; for example, "banner_{platform}.png" becomes
                // "banner_android.png". Strings without the token are kept as they are.
                designBanner = designBanner.replace("{platform}", "android");
            }
            this.designBannerUrl = designBanner;
            if (exitBanner.contains("{platform}")) {
                exitBanner = exitBanner.replace("{platform}", "android");
            }
            this.exitBannerUrl = exitBanner;
            // Button positions and sizes are floats that default to 0 when absent.
            this.addMoreBtnTop = (float) jSONObject.optDouble("add_more_btn_top", 0.0d);
            this.addMoreBtnWidth = (float) jSONObject.optDouble("add_more_btn_width", 0.0d);
            this.addMoreBtnHeight = (float) jSONObject.optDouble("add_more_btn_height", 0.0d);
            this.noThanksBtnTop = (float) jSONObject.optDouble("no_thanks_btn_top", 0.0d);
            this.noThanksBtnWidth = (float) jSONObject.optDouble("no_thanks_btn_width", 0.0d);
            this.noThanksBtnHeight = (float) jSONObject.optDouble("no_thanks_btn_height", 0.0d);
            this.qtyNameSingular = jSONObject.optString("qty_name_singular", "");
            this.qtyNamePlural = jSONObject.optString("qty_name_plural", "");
            this.showName = jSONObject.optInt("show_name", 1);
        }
    }

    /**
     * Parses every top-level section. The keys title, banner, cta_button, no_thanks and back are
     * parsed twice, into their own field and into configs, as separate BannerConfig instances.
     */
    public ScreenConfig(JSONObject jSONObject) {
        this.source = jSONObject;
        if (jSONObject.has("title")) {
            this.titleStyle = new BannerConfig(jSONObject.optJSONObject("title"));
        }
        if (jSONObject.has("banner")) {
            this.bannerStyle = new BannerConfig(jSONObject.optJSONObject("banner"));
        }
        if (jSONObject.has("cta_button")) {
            this.ctaButtonStyle = new BannerConfig(jSONObject.optJSONObject("cta_button"));
        }
        if (jSONObject.has("no_thanks")) {
            this.noThanksStyle = new BannerConfig(jSONObject.optJSONObject("no_thanks"));
        }
        if (jSONObject.has("back")) {
            this.backStyle = new BannerConfig(jSONObject.optJSONObject("back"));
        }
        this.configs.clear();
        // names() returns null for an empty object, which the loop condition checks before reading
        // its length.
        JSONArray names = jSONObject.names();
        int i = 0;
        while (names != null && i < names.length()) {
            String optString = names.optString(i);
            JSONObject optJSONObject = jSONObject.optJSONObject(optString);
            this.configs.put(optString, new BannerConfig(optJSONObject));
            i++;
        }
    }

    /**
     * Settings for one form input, parsed by fromJson; the no-arg constructor only sets the list
     * and selection defaults.
     */
    public static final class FormField {
        public int defaultSelection;
        /**
         * Raw string choices from "data", followed by any generated year list.
         */
        public ArrayList data;
        /**
         * Options with an id and a name, parsed from "data_list".
         */
        public ArrayList<FormOption> dataList;
        public boolean affectPrice = false;
        public int maxLength;
        public boolean required;
        public String tips;
        public String title;
        /**
         * -1 when no position is marked unavailable.
         */
        public int unavailablePosition;
        public boolean usePriceDifference;
        public int yearsBeforeNow;
        public String color;
        public Object extra;
        public String formKey;
        public String regex;
        public JSONObject source;
        public String subTitle;
        public boolean showUnavailableSelection;
        public String placeHolder;
        /**
         * Stays null unless the JSON has a "value_map" object.
         */
        public HashMap valueMap;
        public ArrayList<FormDependency> dependents = new ArrayList<>();

        /**
         * An id and name pair; toString returns the name, so anything that renders the option
         * through toString shows its name.
         */
        public static final class FormOption {
            public String id;
            public String name;

            public FormOption(String id, String name) {
                this.id = id;
                this.name = name;
            }

            public static FormOption fromJson(JSONObject jSONObject) {
                return new FormOption(jSONObject.optString("id"), jSONObject.optString("name"));
            }

            @Override
            @NonNull
            public final String toString() {
                return this.name;
            }
        }

        /**
         * A rule that names another field by form_key and lists values of it in enable_values.
         */
        public static final class FormDependency {
            public String formKey;
            public ArrayList enableValues = new ArrayList();

            public static FormDependency fromJson(JSONObject jSONObject) {
                // A null JSON object gives an empty dependency with a null formKey rather than
                // null.
                FormDependency formDependency = new FormDependency();
                if (jSONObject == null) {
                    return formDependency;
                }
                formDependency.formKey = jSONObject.optString("form_key");
                JSONArray optJSONArray = jSONObject.optJSONArray("enable_values");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); i++) {
                        // Values are stored as strings, so 2 becomes "2".
                        formDependency.enableValues.add(optJSONArray.optString(i));
                    }
                }
                return formDependency;
            }
        }

        public FormField() {
            this.data = new ArrayList<>();
            this.dataList = new ArrayList<>();
            this.unavailablePosition = -1;
            this.defaultSelection = 0;
        }

        /**
         * Always returns a FormField; a null argument yields one that has only the constructor
         * defaults.
         */
        public static FormField fromJson(JSONObject jSONObject) {
            FormField formField = new FormField();
            if (jSONObject != null) {
                formField.source = jSONObject;
                // Missing strings come back as "" from optString, so title, regex and the other
                // string fields are never null after parsing.
                formField.title = jSONObject.optString("title");
                formField.subTitle = jSONObject.optString("sub_title");
                formField.formKey = jSONObject.optString("form_key");
                formField.required = jSONObject.optBoolean("required");
                formField.regex = jSONObject.optString("regex_android");
                formField.maxLength = jSONObject.optInt("max_length");
                formField.tips = jSONObject.optString("tips");
                formField.placeHolder = jSONObject.optString("place_holder");
                JSONArray dataJson = jSONObject.optJSONArray("data");
                if (dataJson != null) {
                    for (int i = 0; i < dataJson.length(); i++) {
                        formField.data.add(dataJson.optString(i));
                    }
                }
                JSONArray dataListJson = jSONObject.optJSONArray("data_list");
                if (dataListJson != null) {
                    for (int i = 0; i < dataListJson.length(); i++) {
                        formField.dataList.add(FormOption.fromJson(dataListJson.optJSONObject(i)));
                    }
                }
                JSONArray dependentsJson = jSONObject.optJSONArray("dependents");
                if (dependentsJson != null) {
                    for (int i = 0; i < dependentsJson.length(); i++) {
                        formField.dependents.add(FormDependency.fromJson(dependentsJson.optJSONObject(i)));
                    }
                }
                formField.yearsBeforeNow = jSONObject.optInt("years_before_now");
                int optInt = jSONObject.optInt("years_offset");
                // A generated year list is appended only when years_before_now is positive, after
                // any explicit "data" entries; years_offset defaults to 0 and is passed through
                // unchanged.
                if (formField.yearsBeforeNow > 0) {
                    formField.data.addAll(DropDownPickerView.generateYearList(formField.yearsBeforeNow, optInt));
                }
                // These fallbacks match the constructor defaults of -1 and 0.
                formField.unavailablePosition = jSONObject.optInt("unavailable_position", -1);
                formField.defaultSelection = jSONObject.optInt("default_selection", 0);
                formField.color = jSONObject.optString("color");
                formField.usePriceDifference = jSONObject.optBoolean("use_price_difference");
                formField.showUnavailableSelection = jSONObject.optBoolean("show_unavailable_selection");
                JSONObject optJSONObject = jSONObject.optJSONObject("value_map");
                if (optJSONObject != null) {
                    formField.valueMap = new HashMap();
                    // Each key of value_map is copied into valueMap with its value as a string;
                    // valueMap must exist before this call because ValueMapConsumer writes into
                    // it.
                    optJSONObject.keys().forEachRemaining(new ValueMapConsumer(formField, optJSONObject));
                }
                formField.affectPrice = jSONObject.optBoolean("affect_price");
            }
            return formField;
        }
    }
}
