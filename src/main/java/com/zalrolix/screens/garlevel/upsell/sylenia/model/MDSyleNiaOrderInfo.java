/*
 * Holds the holiday card cart as the shop server prices it. convertResponseToOrderInfo maps the
 * response onto this class and its nested entities with Gson, matching JSON keys to field names,
 * with shipping_methods as the one mapped name. It then appends the returning-address line that
 * RAHolidayOrderItem reads from the same response. Callers read the result through getters; after
 * parsing, only promotions and a shipping method's caption have setters.
 */
package com.zalrolix.screens.garlevel.upsell.sylenia.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.zalrolix.screens.garlevel.upsell.base.holiday.MDBaseHolidayOrderItem;
import com.zalrolix.screens.garlevel.upsell.base.holiday.RAHolidayOrderItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The holiday card cart as the shop server prices it: the price summary, the shipping methods on
 * offer and one line per ordered item, the returning-address labels included.
 */
public class MDSyleNiaOrderInfo {

    private PricesEntity prices;
    /**
     * The only field whose Java name differs from its JSON key.
     */
    @SerializedName("shipping_methods")
    private List<ShippingMethodEntity> shippingMethodEntities;
    /**
     * Stays null when the response has no items and no returning-address line.
     */
    private List<MDBaseHolidayOrderItem> items;

    /**
     * Reads the cart response. The returning-address line, when the response has one, comes last.
     */
    public static MDSyleNiaOrderInfo convertResponseToOrderInfo(JSONObject jsonResp) {
        // Goes through toString because Gson reads JSON text, not org.json objects; a null
        // jsonResp fails here.
        MDSyleNiaOrderInfo orderInfo = new Gson().fromJson(jsonResp.toString(), MDSyleNiaOrderInfo.class);
        RAHolidayOrderItem raItem = RAHolidayOrderItem.fromJSON(jsonResp);
        if (raItem != null) {
            // A response without items still gets a list, so the returning-address line is kept
            // even when it is the only line.
            if (orderInfo.items == null) {
                orderInfo.items = new ArrayList<>();
            }
            orderInfo.items.add(raItem);
        }
        return orderInfo;
    }

    public PricesEntity getPrices() {
        return prices;
    }

    public List<ShippingMethodEntity> getShippingMethodEntities() {
        return shippingMethodEntities;
    }

    public List<MDBaseHolidayOrderItem> getItems() {
        return items;
    }

    /**
     * Gson fills these private fields by name, so the snake_case names must match the response
     * keys exactly; a renamed field stays 0 or null.
     */
    public static class PricesEntity {
        private double subtotal;
        private double shipping_amt;
        private double shipping_discount;
        private double sales_tax;
        private double discount;
        private double total;
        private String overlay_url;
        private List<PromoInfoEntity> promo_info;

        public double getSubtotal() {
            return subtotal;
        }

        public double getShipping_amt() {
            return shipping_amt;
        }

        public double getShipping_discount() {
            return shipping_discount;
        }

        public double getSales_tax() {
            return sales_tax;
        }

        public double getDiscount() {
            return discount;
        }

        public double getTotal() {
            return total;
        }

        public String getOverlay_url() {
            return overlay_url;
        }

        public List<PromoInfoEntity> getPromo_info() {
            return promo_info;
        }
    }

    /**
     * The setters change a parsed promotion in place; anyone holding the same PricesEntity sees
     * the change through getPromo_info.
     */
    public static class PromoInfoEntity {
        private String code;
        private String type;
        private double discount;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public double getDiscount() {
            return discount;
        }

        public void setDiscount(double discount) {
            this.discount = discount;
        }
    }

    /**
     * amount is kept as the string the response sends, unlike the numeric fields of PricesEntity;
     * shipping_service_level is read as an int.
     */
    public static class ShippingMethodEntity {
        private int shipping_service_level;
        private String caption;
        private String caption_est_business_days;
        private String amount;

        public int getShipping_service_level() {
            return shipping_service_level;
        }

        public String getCaption() {
            return caption;
        }

        public void setCaption(String caption) {
            this.caption = caption;
        }

        public String getCaption_est_business_days() {
            return caption_est_business_days;
        }

        public String getAmount() {
            return amount;
        }
    }
}
