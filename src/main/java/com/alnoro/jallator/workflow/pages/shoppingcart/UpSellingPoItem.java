/*
 * Carries the upsell page URL and the positions of its two tap areas, given as fractions of the
 * frame, which UpSellDialog multiplies by its frame size.
 */
package com.alnoro.jallator.workflow.pages.shoppingcart;

import java.io.Serializable;

/**
 * 
 * UpSelling purchase order item.
 *
 */
public class UpSellingPoItem implements Serializable {

    public int type = 0;

    public String url;

    public String upselling_key;

    public double add_more_btn_top;

    public double add_more_btn_width;

    public double add_more_btn_height;

    public double no_thanks_btn_top;

    public double no_thanks_btn_width;

    public double no_thanks_btn_height;
}
