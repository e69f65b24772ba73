package com.zalrolix.screens.garlevel.upsell.product.giftscorner.model.home;

import java.util.List;

/**
 * A gift product as the product service returns it; Gson fills the fields from the keys of the
 * same names.
 */
public class ProductDetailed {
    public String id;
    public String title;
    public double price;
    public double msrp;
    /** HTML shown under the product's info arrow; null hides that section. */
    public String productInfo;
    public List<String> additionalImages;
    /** Images tied to a swatch; when non-empty it replaces additionalImages in the carousel. */
    public List<MapImageInfo> additionalImagesMap;
    public ConfigurationOptions configOptions;
    public List<Option> personalizedOptions;

    /**
     * True when some top-level option costs more than the base price, so the price is shown as a
     * starting price ("and up").
     */
    public boolean addAndUpToPrice() {
        if (configOptions == null || configOptions.options == null) {
            return false;
        }
        for (Option option : configOptions.options) {
            if (option != null && option.price > price) {
                return true;
            }
        }
        return false;
    }

    public static class MapImageInfo {
        public String swatchName;
        public String identify;
        public String imageUrl;
    }
}
