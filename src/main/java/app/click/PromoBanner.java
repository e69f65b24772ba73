/*
 * Holds one promotional banner's display fields, filled from a JSON object by loadFromJson, which
 * also keeps that object in rawJson. extra and hidden are not read from the JSON and keep their
 * defaults, null and false. equals and hashCode use the same twelve fields, so two banners match
 * only when every field matches, rawJson included.
 */
package app.click;

import android.text.TextUtils;

import java.util.Objects;

import org.json.JSONObject;

/**
 * The type Promo banner.
 */
public final class PromoBanner {
    /**
     * The Id.
     */
    public String id;
    /**
     * The Icon url new.
     */
    public String iconUrlNew;
    /**
     * The Icon url tapped.
     */
    public String iconUrlTapped;
    /**
     * The Text.
     */
    public String text;
    /**
     * The Target url.
     */
    public String targetUrl;
    /**
     * The Type.
     */
    public String type;
    /**
     * The Text color.
     */
    public String textColor;

    /**
     * The Extra.
     */
    public String extra;

    /**
     * The Icon color.
     */
    public String iconColor;

    /**
     * The Pcu name.
     */
    public String pcuName;

    /**
     * The Hidden.
     */
    public boolean hidden = false;

    /**
     * The Raw json.
     */
    public JSONObject rawJson;

    /**
     * Convert raw JSONObject to an object.
     *
     * @param json Raw JSONObject
     * @return PromoBanner object
     */
    public static PromoBanner loadFromJson(JSONObject json) {
        // A null json gets past these two lines but throws NullPointerException at the first
        // optString call.
        PromoBanner banner = new PromoBanner();
        banner.rawJson      = json;
        // optString gives an empty string for a missing key, so these six fields and pcuName end
        // up empty rather than null.
        banner.id           = json.optString("id");
        banner.type         = json.optString("type");
        banner.iconUrlNew   = json.optString("icon_url_new");
        banner.iconUrlTapped  = json.optString("icon_url_tapped");
        banner.text         = json.optString("text");
        banner.targetUrl    = json.optString("target_url");

        String textColor    = json.optString("text_color");
        // Colors are set only when non-empty, so a missing or empty key leaves textColor and
        // iconColor null instead of empty.
        if (!TextUtils.isEmpty(textColor)) {
            banner.textColor = textColor;
        }

        String iconColor    = json.optString("icon_color");
        if (!TextUtils.isEmpty(iconColor)) {
            banner.iconColor = iconColor;
        }

        banner.pcuName = json.optString("pcu_name");
        return banner;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // getClass rather than instanceof means only another PromoBanner can be equal.
        if (o == null || getClass() != o.getClass()) return false;
        PromoBanner that = (PromoBanner) o;
        return hidden == that.hidden &&
                Objects.equals(id, that.id) &&
                Objects.equals(iconUrlNew, that.iconUrlNew) &&
                Objects.equals(iconUrlTapped, that.iconUrlTapped) &&
                Objects.equals(text, that.text) &&
                Objects.equals(targetUrl, that.targetUrl) &&
                Objects.equals(type, that.type) &&
                Objects.equals(textColor, that.textColor) &&
                Objects.equals(extra, that.extra) &&
                Objects.equals(iconColor, that.iconColor) &&
                Objects.equals(pcuName, that.pcuName) &&
                Objects.equals(rawJson, that.rawJson);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal banners get equal hash codes; a
        // field added to one method must go into the other.
        return Objects.hash(id, iconUrlNew, iconUrlTapped, text, targetUrl, type, textColor, extra, iconColor, pcuName, rawJson, hidden);
    }
}
