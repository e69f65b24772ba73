/*
 * Keeps a promo code delivered by a notification in memory and persists its body and applied flag
 * as one JSON string in preferences. The shared instance is created lazily and reloads both fields
 * from that string when constructed. hasUnappliedPromo reports whether a stored code is still
 * waiting to be used.
 */
package app.core;

import org.json.JSONObject;

import app.common.PreferenceStore;

/**
 * 保存通知推送的promo code
 */
public final class PromoCodeController {
    public static PromoCodeController sharedInstance;
    public String promoCodeBody;
    public String promoCodeName;
    public boolean promoCodeApplied;

    /**
     * Missing or empty stored data leaves every field at its default; malformed JSON is printed
     * and also ignored.
     */
    public PromoCodeController() {
        try {
            PreferenceStore preferenceStore = PreferenceStore.instance();
            String promoCodeData = preferenceStore.getString("kNotification_PromoCode_Data", "");
            if (promoCodeData == null || promoCodeData.isEmpty()) {
                return;
            }
            JSONObject jsonObject = new JSONObject(promoCodeData);
            if (jsonObject.opt("kNotification_PromoCode_Body") != null) {
                promoCodeBody = jsonObject.getString("kNotification_PromoCode_Body");
            }
            if (jsonObject.opt("kNotification_PromoCode_Applied") != null) {
                promoCodeApplied = jsonObject.getBoolean("kNotification_PromoCode_Applied");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created on the first call and reused after that.
     */
    public static PromoCodeController sharedController() {
        if (sharedInstance == null) {
            sharedInstance = new PromoCodeController();
        }
        return sharedInstance;
    }

    /**
     * Example: body "SAVE10" with applied false gives true. An empty or null body, or applied
     * true, gives false.
     */
    public final boolean hasUnappliedPromo() {
        return ((promoCodeBody != null) && (!promoCodeBody.isEmpty()) && (!promoCodeApplied));
    }

    /**
     * promoCodeName is neither saved nor loaded. A null body makes JSONObject.put drop the key, so
     * a later reload leaves the body null.
     */
    public final void savePromoCode() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("kNotification_PromoCode_Body", promoCodeBody);
            jsonObject.put("kNotification_PromoCode_Applied", promoCodeApplied);
            String jsonString = jsonObject.toString();
            PreferenceStore.instance().putString("kNotification_PromoCode_Data", jsonString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
