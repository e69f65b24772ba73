/*
 * Holds the texts, on/off switch and SKU data for a promotional banner. convert fills each field
 * from the matching snake_case key of a JSON object.
 */
package account;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import org.json.JSONObject;

public final class BannerConfig {
    public String banner;
    public String buttonTitle;
    public String continueButtonTitle;
    public String description;
    public boolean enabled = false;
    public JSONObject skuInfo = null;
    public String title;

    /**
     * enabled comes from the "switch" key and defaults to false. optString turns missing text keys
     * into empty strings, while a missing or non-object "sku_info" leaves skuInfo null. A null
     * argument throws.
     */
    public static BannerConfig convert(JSONObject jSONObject) {
        BannerConfig bannerConfig = new BannerConfig();
        bannerConfig.enabled = JsonUtil.optBoolean(jSONObject, "switch", false);
        bannerConfig.banner = jSONObject.optString("banner");
        bannerConfig.title = jSONObject.optString("title");
        bannerConfig.description = jSONObject.optString("description");
        bannerConfig.buttonTitle = jSONObject.optString("button_title");
        bannerConfig.continueButtonTitle = jSONObject.optString("continue_button_title");
        bannerConfig.skuInfo = jSONObject.optJSONObject("sku_info");
        return bannerConfig;
    }
}
