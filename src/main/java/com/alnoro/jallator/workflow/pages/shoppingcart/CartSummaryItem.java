/*
 * Holds one line of the shopping cart summary as plain public fields, with an optional nested
 * sub-item. Both classes are Serializable, so a whole item, with its sub-item, can be written into
 * a serialized form. The numeric fields start at zero or other fixed defaults, while most strings
 * stay null until a caller fills them.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import java.io.Serializable;

import org.json.JSONObject;

public class CartSummaryItem implements Serializable{
    
    private static final long serialVersionUID = 2482883868395700174L;

    public int item_count = 0;

    public String item_size;

    public String item_size_mainkey;

    public String item_caption;

    public String sub_caption;

    public String item_group;

    public String item_type;

    public float item_price = 0;

    public float item_price_org = 0;

    public float item_amount = 0;

    public float item_amout_org = 0;

    public float item_voucher = 0;

    public Boolean item_free_type = false;

    public String item_depth;

    public String preview_url;

    public boolean item_upsold = false;
    
    /**
     * Defaults to the largest int, so an item that never gets a sort value compares greater than
     * any item that does.
     */
    public int item_sort = Integer.MAX_VALUE;
    
    public boolean is_cancelled = false;

    public String type = "product";

    public boolean is_utd_api_product = false;

    public boolean isCopyItem;

    public String upsellingKey;

    public String upsellSource;

    public String upsellWorkflow;

    public int productTypeId = -1;

    public String realCartId;

    public CartSubItem subItem;

    /**
     * 
     * This is an helper class to represent the details of a sub item of the shopping cart summary
     * 
     */
    public static final class CartSubItem implements Serializable {
        public String subCaption;
        public String subAmount;
        public String subType;
        public String upsellingKey;
        /**
         * Returns null for a null object and otherwise copies four keys into a new instance.
         * optString never yields null for a missing key, so every field of a built sub-item is
         * non-null.
         */
        public static CartSubItem fromJson(JSONObject json){
            if(json == null){
                return null;
            }
            CartSubItem sub = new CartSubItem();
            sub.subCaption = json.optString("sub_caption");
            sub.subAmount = json.optString("sub_amount");
            sub.subType = json.optString("sub_type");
            sub.upsellingKey = json.optString("upselling_key");
            return sub;
        }
    }
}
