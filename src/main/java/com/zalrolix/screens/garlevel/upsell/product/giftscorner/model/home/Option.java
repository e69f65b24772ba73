package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home;

/**
 * One choice of a configuration level. configurationOptions holds the next level when hasChildren
 * is set.
 */
public class Option {
    public String id;
    public String title;
    public double price;
    public boolean hasChildren;
    public ConfigurationOptions configurationOptions;

    public boolean isHasChildren() {
        return hasChildren;
    }
}
