package com.zalrolix.repository;

import java.io.Serializable;

/**
 * One quantity tier of a print price table: quantities min to max cost price each; free is the
 * free-print count of the size the tier belongs to, and originPrice the price before a discount
 * (0 when there is none).
 */
public class PrintPriceEntry implements Serializable {
    public int min;
    public int max;
    public int free;
    public float price;
    public float originPrice;
}
