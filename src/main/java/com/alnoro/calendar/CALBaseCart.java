package com.alnoro.calendar;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;

import app.config.PreferencesManager;

/**
 * State shared by the calendar carts: the cart id and app version they are sent with, the extra
 * JSON items sent along (attribution data), and the upsell choices made for the cart.
 */
public abstract class CALBaseCart {
    public String cartId;
    public String version;
    public JSONArray items = new JSONArray();
    public HashSet itemIds = new HashSet();
    public HashMap upsellSelections = new HashMap();
    public HashMap upsellResults = new HashMap();

    /** The shipping address of the last order, kept under "last_shipping_address". */
    public static JSONObject lastShippingAddress;

    /** Reads the last shipping address back from the preferences; none leaves it null. */
    public static void restoreLastShippingAddress() {
        String stored = PreferencesManager.instance().getString("last_shipping_address", null);
        lastShippingAddress = null;
        if (!TextUtils.isEmpty(stored)) {
            try {
                lastShippingAddress = new JSONObject(stored);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /** Empties the extra items and the upsell choices. */
    public void clearCart() {
        this.items = new JSONArray();
        this.itemIds.clear();
        this.upsellSelections.clear();
        this.upsellResults.clear();
    }

    /** The promo code entered for the calendar cart. */
    public static final class PromoCode {
        private static PromoCode instance;
        public String code = "";

        public static synchronized PromoCode getInstance() {
            if (instance == null) {
                instance = new PromoCode();
            }
            return instance;
        }
    }
}
