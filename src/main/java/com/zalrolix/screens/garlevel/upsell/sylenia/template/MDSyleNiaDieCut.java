package com.zalrolix.screens.garlevel.upsell.sylenia.template;

/**
 * One die-cut shape a holiday card template offers: its id, orientation, overlay image, thumbnail
 * and the sku key it is sold under.
 */
public class MDSyleNiaDieCut {

    public String diecutID;
    public String orientation;
    public String diecutURL;
    public String webicon;
    public String skuKey;
}
