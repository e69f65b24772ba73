package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home;

import java.util.List;

/**
 * One level of choices (for example sizes); an option may open a further level.
 */
public class ConfigurationOptions {
    public String title;
    public List<Option> options;
}
