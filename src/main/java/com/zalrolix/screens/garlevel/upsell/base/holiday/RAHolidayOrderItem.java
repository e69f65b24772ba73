/*
 * Builds a returning-address order item from an order JSON object. The nested "RA" object supplies
 * the name and category, and top-level "ra_" keys supply the design id, amount, price and discount
 * flag.
 */
package com.zalrolix.screens.garlevel.upsell.base.holiday;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.alnoro.wrenda.commonlibrary.tools.network.JsonUtil;

import org.json.JSONObject;

public class RAHolidayOrderItem extends MDBaseHolidayOrderItem {
    /**
     * The price is stored here with both Expose flags set to false, so Gson leaves it out whenever
     * Gson is built to honour Expose annotations.
     */
    @Expose(deserialize = false, serialize = false)
    public float originalPrice = 0f;

    public float getPrice() {
        return this.originalPrice;
    }

    public void setPrice(float price) {
        this.originalPrice = price;
    }

    /**
     * Returns null when the order has no "RA" object.
     */
    public static RAHolidayOrderItem fromJSON(JSONObject order) {
        JSONObject ra = order.optJSONObject("RA");
        if (ra == null) {
            return null;
        }

        RAHolidayOrderItem orderItem = new RAHolidayOrderItem();
        orderItem.design_id = order.optString("ra_design_id");
        orderItem.count = 1;
        if(!TextUtils.isEmpty(ra.optString("product_name"))){
            orderItem.product_name = ra.optString("product_name");
        }
        // "ra_name" is assigned second, so it wins over "product_name" when both are non-empty.
        if(!TextUtils.isEmpty(ra.optString("ra_name"))){
            orderItem.product_name = ra.optString("ra_name");
        }
        orderItem.item_id = "";
        orderItem.die_cut_id = "";
        orderItem.category_id = ra.optString("category_id");
        // When "ra_amount" is absent, amount keeps its inherited default.
        if (order.opt("ra_amount") != null) {
            orderItem.amount = (float) order.optDouble("ra_amount");
        }

        float ra_price = 0f;
        if (order.opt("ra_price") != null) {
            ra_price = (float) order.optDouble("ra_price");
        }
        orderItem.setPrice(ra_price);
        boolean is_ra_discounut = JsonUtil.optBoolean(order, "is_ra_discounut", false);
        orderItem.setIs_discount(is_ra_discounut);
        return orderItem;
    }

    @Override
    public boolean isReturningAddressOrderItem() {
        return true;
    }
}
