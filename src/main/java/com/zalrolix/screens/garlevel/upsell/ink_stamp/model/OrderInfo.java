/*
 * Serializable order holder whose nested PromoInfo type carries one promotion's type and discount;
 * PayOrderInfo fills lists of them from the pay response's promo_info entries.
 */
package com.zalrolix.screens.garlevel.upsell.ink_stamp.model;

import com.google.gson.Gson;

import java.io.Serializable;

import org.json.JSONObject;

public final class OrderInfo implements Serializable{

    private static final long serialVersionUID = 87891223343191L;

    public static final class PromoInfo implements Serializable {

        private static final long serialVersionUID = 49998855L;

        public String type;
        /**
         * Filled with JSONObject.optDouble, so a missing discount key yields NaN rather than 0.
         */
        public double discount;
    }

    public static OrderInfo convertResponseToOrderInfo(JSONObject jsonResp) {
        Gson gson = new Gson();
        gson.fromJson(jsonResp.toString(), OrderInfo.class);
        MDSelfSelbeDexCart.getInstance();
        throw new NullPointerException();
    }

}
