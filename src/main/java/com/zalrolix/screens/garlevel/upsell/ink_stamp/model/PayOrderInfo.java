/*
 * Holds the totals, captions, single order item and promotions of a paid order, filled by
 * convertPayResponseToOrderInfo from a pay response's orderInfo object. The three getJson helpers
 * read one key each and fall back to 0 or an empty string when the key is missing, JSON null or
 * unreadable, so absent fields become defaults rather than errors. The converter writes into a
 * caller-supplied instance and can stop early, leaving any field it has not reached as it was.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.log.Logger;

import order.OrderItem;

public final class PayOrderInfo implements Serializable {

    private static final long serialVersionUID = 49954325988556L;

    public static final String TAG = PayOrderInfo.class.getSimpleName();
    public float subtotal;
    public float total;
    public float shipping;
    public String orderId;
    public float tax;
    public String shippingCaption;
    public String estDeliveryCaption;
    public String thankYouText;
    /**
     * Holds OrderInfo.PromoInfo entries; stays null until a response carries promo_info, and each
     * such response replaces it with a new list.
     */
    public ArrayList promoInfos;
    /**
     * Created here so the converter can assign its fields directly without a null check.
     */
    public OrderItem orderItem;

    public PayOrderInfo() {
        orderItem = new OrderItem();
    }

    /**
     * Returns 0 when name is empty, the key is absent or JSON null, or getDouble throws on a
     * non-numeric value; jsonObject itself must be non-null.
     */
    public static double getJsonDouble(JSONObject jsonObject, String name) {
        double r = 0;
        if (!TextUtils.isEmpty(name) && !jsonObject.isNull(name)) {
            try {
                r = jsonObject.getDouble(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Unlike the double and string helpers, also returns 0 for a null jsonObject; the
     * estDeliveryDays reads below depend on this, since that object stays null when its key is
     * missing.
     */
    public static int getJsonInt(JSONObject jsonObject, String name) {
        int r = 0;
        if (!TextUtils.isEmpty(name) && jsonObject != null && !jsonObject.isNull(name)) {
            try {
                r = jsonObject.getInt(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    /**
     * Falls back to an empty string, not null, in the same cases where getJsonDouble gives 0.
     */
    public static String getJsonString(JSONObject jsonObject, String name) {
        String r = "";
        if (!TextUtils.isEmpty(name) && !jsonObject.isNull(name)) {
            try {
                r = jsonObject.getString(name);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return r;
    }

    public static void convertPayResponseToOrderInfo(JSONObject jsonResp, PayOrderInfo orderInfo) {
        final String orderInfoStr = "orderInfo";
        JSONObject orderInfoObj = null;
        if (!TextUtils.isEmpty(orderInfoStr) && jsonResp != null &&
                !jsonResp.isNull(orderInfoStr)) {
            try {
                orderInfoObj = jsonResp.getJSONObject(orderInfoStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing or non-object orderInfo leaves every field of the passed instance untouched.
        if (orderInfoObj == null) {
            Logger.e(TAG, "convertPayResponseToOrderInfo--->orderInfo==null!");
            return;
        }
        orderInfo.total = (float) getJsonDouble(orderInfoObj, "total");
        orderInfo.shipping = (float) getJsonDouble(orderInfoObj, "shipping");
        double shipWithoutCode = getJsonDouble(orderInfoObj, "shipping_without_code");
        orderInfo.orderId = getJsonString(orderInfoObj, "orderID");
        orderInfo.tax = (float) getJsonDouble(orderInfoObj, "tax");
        orderInfo.subtotal = (float) (getJsonDouble(orderInfoObj, "subtotal"));
        int shippingLevel = getJsonInt(orderInfoObj, "shipping_service_level");
        int isTestOrder = getJsonInt(orderInfoObj, "is_test");
        orderInfo.shippingCaption = getJsonString(orderInfoObj, "caption_shipping");
        orderInfo.estDeliveryCaption = getJsonString(orderInfoObj, "caption_est_business_days");
        orderInfo.thankYouText = getJsonString(orderInfoObj, "thank_you");

        JSONObject estDeliveryDays = null;
        final String strDeliveryDays = "estDeliveryDays";
        if (!TextUtils.isEmpty(strDeliveryDays) && !orderInfoObj.isNull(strDeliveryDays)) {
            try {
                estDeliveryDays = orderInfoObj.getJSONObject(strDeliveryDays);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int min = getJsonInt(estDeliveryDays, "min");
        int max = getJsonInt(estDeliveryDays, "max");

        JSONArray jsonItems = null;
        final String strItems = "items";
        if (!TextUtils.isEmpty(strItems) && !orderInfoObj.isNull(strItems)) {
            try {
                jsonItems = orderInfoObj.getJSONArray(strItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The null test sits in the loop condition, so a missing or non-array items value simply
        // skips the loop.
        for (int j = 0; jsonItems != null && j < jsonItems.length(); j++) {
            JSONObject item = null;
            try {
                item = (JSONObject) jsonItems.get(j);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A non-object entry fails the cast and leaves item null; returning here also skips
            // the promo_info parsing below.
            if (item == null) {
                Logger.e(TAG, "convertPayResponseToOrderInfo--->items==null!");
                return;
            }
            // Every entry writes into the one orderItem, so with several items the values of the
            // last entry remain.
            orderInfo.orderItem.quantity = getJsonInt(item, "qty");
            // subtotalorg is read from the order object rather than the item, so it is the same
            // value on each pass.
            orderInfo.orderItem.originalSubtotal = (float) getJsonDouble(orderInfoObj, "subtotalorg");
            orderInfo.orderItem.amount = (float) getJsonDouble(item, "amount");
            getJsonDouble(item, "retail_price");

            getJsonString(item, "design");
            orderInfo.orderItem.description = getJsonString(item, "description");
        }

        JSONArray jsonPromoInfos = null;
        final String strPromoInfo = "promo_info";
        if (!TextUtils.isEmpty(strPromoInfo) && !orderInfoObj.isNull(strPromoInfo)) {
            try {
                jsonPromoInfos = orderInfoObj.getJSONArray(strPromoInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jsonPromoInfos != null) {
            orderInfo.promoInfos = new ArrayList();
            for (int i = 0; i < jsonPromoInfos.length(); i++) {
                JSONObject items = null;
                try {
                    items = (JSONObject) jsonPromoInfos.get(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Same early return as for items: promoInfos keeps only the entries before the bad
                // one, e.g. [{"type":"a","discount":5}, "x"] ends with one PromoInfo.
                if (items == null) {
                    Logger.e(TAG, "convertPayResponseToOrderInfo--->items==null!");
                    return;
                }
                OrderInfo.PromoInfo promoInfo = new OrderInfo.PromoInfo();
                items.optString("code");
                // optString gives an empty string when type is missing.
                promoInfo.type = items.optString("type");
                promoInfo.discount = items.optDouble("discount");

                orderInfo.promoInfos.add(promoInfo);
            }
        }

    }

}
