/*
 * A plain holder whose fields are all public, so callers can set or read them directly as well as
 * through the few accessors below.
 */
package com.zalrolix.screens.garlevel.upsell.base.holiday;

/**
 * One line of a placed holiday card or stamp order, as the order response gives it.
 */
public class MDBaseHolidayOrderItem {

    public String design_id;
    public int count;
    public String product_name;
    public String item_id;
    public String die_cut_id;
    public String category_id;
    public float amount;
    /**
     * This is the only field with a setter; the rest can only be written directly.
     */
    public boolean is_discount;

    public String getDesign_id() {
        return design_id;
    }

    public int getCount() {
        return count;
    }

    public String getProduct_name() {
        return product_name;
    }

    public float getAmount() {
        return amount;
    }

    public boolean isIs_discount() {
        return is_discount;
    }

    public void setIs_discount(boolean is_discount) {
        this.is_discount = is_discount;
    }

    /**
     * Always false here; neither the class nor the method is final, so a subclass can override it.
     */
    public boolean isReturningAddressOrderItem() {
        return false;
    }
}
