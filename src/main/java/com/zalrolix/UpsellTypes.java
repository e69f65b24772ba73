package com.zalrolix;

import android.text.TextUtils;

import app.upsell4.MDProductFactory;

/**
 * Names and kinds of the upsell products that a cart line can hold, looked up by sku.
 */
public final class UpsellTypes {

    private static final UpsellTypes instance = new UpsellTypes();

    public static UpsellTypes getInstance() {
        return instance;
    }

    /**
     * The display name of the product with this sku, or the sku itself when the product is unknown
     * or has no display name.
     */
    public String getProductName(String sku) {
        MDProductFactory.Product product = sku == null ? null : MDProductFactory.getInstance().skus.get(sku);
        if (product != null && !TextUtils.isEmpty(product.displayName)) {
            return product.displayName;
        }
        return sku;
    }

    public static boolean isPillowUpsellType(String sku) {
        return sku != null && sku.startsWith("pillow_");
    }

    public static boolean isMugUpsellType(String sku) {
        return sku != null && sku.startsWith("mug_");
    }

    public static boolean isBlanketUpsellType(String sku) {
        return sku != null && sku.startsWith("blanket_");
    }
}
