package com.zalrolix.screens.garlevel.upsell.base.holiday;

/**
 * A quantity step of a holiday price table: the quantity with its total retail and sale price.
 */
public class MDBaseHolidayPriceEntry {

    public int qty;
    public double retailPrice;
    public double sale_price;
}
