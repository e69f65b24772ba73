package app.upsell4;

import java.io.Serializable;

import org.json.JSONObject;

import app.dispatch2.EnumOrdinalCodec;

public final class ProductItem implements Serializable {
    public String title;
    public String size;
    public String sizeTitle;
    public String color;
    public String describe;
    public int ppi;
    public double deltaPrice = Double.MIN_VALUE;
    public double addAnotherPrice = Double.MIN_VALUE;
    public String subtitle;
    public String sizeLabel;
    public int quantity;
    public String productId;
    public MDProductFactory.Product productType;
    public String sku;
    public String text;
    public String fontName;
    public double scale;
    public String imageUrl;
    public JSONObject metadata;
    public JSONObject extras;
    /**
     * The Double.MIN_VALUE defaults are the smallest positive double, not zero.
     */
    public double minPrice = Double.MIN_VALUE;
    public double maxPrice = 1.0d;
    public double fallbackPrice = Double.MIN_VALUE;
    public int decimals = 8;
    public int priceType = 1;

    /**
     * priceType is mapped through EnumOrdinalCodec. Ordinal 1 gives fallbackPrice, and every other
     * ordinal gives minPrice.
     */
    public final double getPrice() {
        switch (EnumOrdinalCodec.ordinal(this.priceType)) {
            case 0:
                return this.minPrice;
            case 1:
                return this.fallbackPrice;
            default:
                return this.minPrice;
        }
    }
}
