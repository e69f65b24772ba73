/*
 * Holds an order summary built from a payment response. convertPayResponseToOrderInfo reads the
 * response's "orderInfo" object: totals, shipping, captions, the delivery-day range, line items
 * and promo codes. Each value is read through a getSafe helper that returns 0, false, "" or null
 * for a missing, JSON-null or mismatched value instead of throwing, so a partial response leaves
 * defaults. A non-object array element stops parsing early, and fields already set stay as they
 * are.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.model;

import android.text.TextUtils;

import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.Logger;

public class MDSyleNiaSummary implements Serializable {
    private static final long serialVersionUID = 49954325988556L;
    private static final String TAG = MDSyleNiaSummary.class.getSimpleName();
    /**
     * Parsed items are appended, so converting into the same instance twice doubles the list.
     */
    public List<MDSyleNiaSummaryItem> items = new ArrayList<>();
    public float total;
    public float shipping;
    public float shipping_without_code;
    public String orderID;
    public float tax;
    public float subtotal;
    public int shipping_service_level;
    public int estDeliveryDays_min;
    public int estDeliveryDays_max;
    public String caption_shipping;
    public String caption_est_business_days;
    public String thank_you_info;
    public int is_test;
    /**
     * Stays null unless the response carries a "promo_info" array.
     */
    public List<MDSyleNiaOrderInfo.PromoInfoEntity> promoInfoEntityList;

    /**
     * Fills the passed summary in place. When "orderInfo" is missing or not an object, the summary
     * is left untouched.
     */
    public static void convertPayResponseToOrderInfo(JSONObject response, MDSyleNiaSummary syleNiaSummary) {
        JSONObject orderInfo = getSafeJSONObject(response, "orderInfo");
        if (orderInfo == null) {
            Logger.e(TAG, "convertPayResponseToOrderInfo--->orderInfo==null!");
            return;
        }

        // Doubles are narrowed to float, so values are kept only to float precision.
        syleNiaSummary.total = (float) getSafeDouble(orderInfo, "total");
        syleNiaSummary.shipping = (float) getSafeDouble(orderInfo, "shipping");

        syleNiaSummary.shipping_without_code = (float) getSafeDouble(orderInfo, "shipping_without_code");
        syleNiaSummary.orderID = getSafeString(orderInfo, "orderID");

        syleNiaSummary.tax = (float) getSafeDouble(orderInfo, "tax");

        syleNiaSummary.subtotal = (float) getSafeDouble(orderInfo, "subtotal");
        syleNiaSummary.shipping_service_level = getSafeInt(orderInfo, "shipping_service_level");
        syleNiaSummary.is_test = getSafeInt(orderInfo, "is_test");
        syleNiaSummary.caption_shipping = getSafeString(orderInfo, "caption_shipping");

        syleNiaSummary.caption_est_business_days = getSafeString(orderInfo, "caption_est_business_days");
        syleNiaSummary.thank_you_info = getSafeString(orderInfo, "thank_you");

        // If "estDeliveryDays" is absent, the helpers receive null and both bounds become 0.
        JSONObject _estDeliveryDays = getSafeJSONObject(orderInfo, "estDeliveryDays");
        syleNiaSummary.estDeliveryDays_min = getSafeInt(_estDeliveryDays, "min");
        syleNiaSummary.estDeliveryDays_max = getSafeInt(_estDeliveryDays, "max");
        JSONArray itemsArray = getSafeJSONArray(orderInfo, "items");
        // The null check in the loop condition skips items entirely when "items" is missing.
        for (int i = 0; itemsArray != null && i < itemsArray.length(); i++) {
            JSONObject items = null;
            try {
                // An element that is not an object throws ClassCastException here, which is caught
                // and leaves items null.
                items = (JSONObject) itemsArray.get(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (items == null) {
                Logger.e(TAG, "convertPayResponseToOrderInfo--->items==null!");
                // Returning here drops the remaining items and also skips promo parsing, keeping
                // items added so far.
                return;
            }
            MDSyleNiaSummaryItem syleNiaSummaryItem = new MDSyleNiaSummaryItem();
            syleNiaSummaryItem.item_qty = getSafeInt(items, "qty");
            // The item price comes from "priceOrg", while "amount" and "retail_price" go to
            // separate fields.
            syleNiaSummaryItem.item_price = (float) getSafeDouble(items, "priceOrg");
            syleNiaSummaryItem.item_amount = (float) getSafeDouble(items, "amount");
            syleNiaSummaryItem.item_retail_price = (float) getSafeDouble(items, "retail_price");
            syleNiaSummaryItem.item_design = getSafeString(items, "design");
            syleNiaSummaryItem.item_description = getSafeString(items, "description");
            syleNiaSummaryItem.is_discount = JsonUtil.optBoolean(items, "is_discount", false);
            syleNiaSummary.items.add(syleNiaSummaryItem);
        }
        JSONArray promoInfoArray = getSafeJSONArray(orderInfo, "promo_info");
        MDSyleNiaOrderInfo.PromoInfoEntity promoInfoEntity;
        if (promoInfoArray != null) {
            syleNiaSummary.promoInfoEntityList = new ArrayList<>();
            for (int i = 0; i < promoInfoArray.length(); i++) {
                JSONObject promoInfoJsonObject = null;
                try {
                    promoInfoJsonObject = (JSONObject) promoInfoArray.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (promoInfoJsonObject == null) {
                    Logger.e(TAG, "convertPayResponseToOrderInfo--->items==null!");
                    // Stops at the first bad element; earlier promo entries stay in the list.
                    return;
                }
                promoInfoEntity = new MDSyleNiaOrderInfo.PromoInfoEntity();
                // optString gives "" for a missing key, and optDouble gives NaN for a missing or
                // non-numeric discount.
                promoInfoEntity.setCode(promoInfoJsonObject.optString("code"));
                promoInfoEntity.setType(promoInfoJsonObject.optString("type"));
                promoInfoEntity.setDiscount(promoInfoJsonObject.optDouble("discount"));
                syleNiaSummary.promoInfoEntityList.add(promoInfoEntity);
            }
        }
    }

    /**
     * Returns false for an empty key, a null source, an absent or JSON-null value, or a value
     * getBoolean rejects. The strings "true" and "false" are accepted.
     */
    private static boolean getSafeBoolean(JSONObject src, String key) {
        boolean result = false;
        if (TextUtils.isEmpty(key) || src == null || src.isNull(key)) {
            return result;
        }
        try {
            result = src.getBoolean(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getDouble also accepts numeric strings, so "12.5" gives 12.5; a non-numeric string gives 0.
     */
    private static double getSafeDouble(JSONObject src, String key) {
        double result = 0;
        if (TextUtils.isEmpty(key) || src == null || src.isNull(key)) {
            return result;
        }

        try {
            result = src.getDouble(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * getInt truncates decimals, so 3.9 gives 3; a non-numeric value gives 0.
     */
    private static int getSafeInt(JSONObject src, String key) {
        int result = 0;
        if (TextUtils.isEmpty(key) || src == null || src.isNull(key)) {
            return result;
        }
        try {
            result = src.getInt(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the value is absent or is not an array.
     */
    private static JSONArray getSafeJSONArray(JSONObject src, String key) {
        JSONArray jsonArray = null;
        if (TextUtils.isEmpty(key) || src == null || src.isNull(key)) {
            return jsonArray;
        }
        try {
            jsonArray = src.getJSONArray(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonArray;
    }

    /**
     * Returns null when the value is absent or is not an object, so callers must null-check before
     * using it.
     */
    private static JSONObject getSafeJSONObject(JSONObject src, String key) {
        JSONObject object = null;
        if (TextUtils.isEmpty(key) || src == null || src.isNull(key)) {
            return object;
        }
        try {
            object = src.getJSONObject(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * getString turns non-string values into text, so 42 gives "42"; only absent or JSON-null
     * values give "".
     */
    private static String getSafeString(JSONObject src, String key) {
        String result = "";
        if (TextUtils.isEmpty(key) || src == null || src.isNull(key)) {
            return result;
        }
        try {
            result = src.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
