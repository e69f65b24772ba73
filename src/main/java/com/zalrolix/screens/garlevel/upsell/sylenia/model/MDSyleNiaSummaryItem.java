package com.zalrolix.screens.garlevel.upsell.sylenia.model;

import java.io.Serializable;

/**
 * One line of an order summary, as parsed from the pay response's items.
 */
public class MDSyleNiaSummaryItem implements Serializable {
    private static final long serialVersionUID = 1L;
    public int item_qty;
    public float item_price;
    public float item_amount;
    public float item_retail_price;
    public String item_design;
    public String item_description;
    public boolean is_discount;
}
