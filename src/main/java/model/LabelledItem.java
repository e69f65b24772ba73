package model;

import app.upsell4.MDProductFactory;

/**
 * One row of a product option list: the price text shown as its label, the size text, the
 * drawable of its icon and the product it stands for.
 */
public class LabelledItem {
    public String label;
    public String size;
    public int imageRes;
    public MDProductFactory.Product product;
}
