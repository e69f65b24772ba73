/*
 * Serializable product record for the upsell flow, holding display text, size, pricing and two
 * JSON objects. The JSON objects are transient and travel as strings written after the default
 * fields. writeObject and readObject must therefore keep the metadata-then-extras order.
 */
package app.upsell4;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

import app.dispatch2.EnumOrdinalCodec;

public final class ProductItem implements Serializable {
    public String title;
    public String size;
    public String sizeTitle;
    public String color;
    public String describe;
    public int ppi;
    /**
     * Double.MIN_VALUE is the smallest positive double, about 4.9e-324, not a negative sentinel.
     */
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
    public transient JSONObject metadata;
    public transient JSONObject extras;
    public double minPrice = Double.MIN_VALUE;
    public double maxPrice = 1.0d;
    public double fallbackPrice = Double.MIN_VALUE;
    public int decimals = 8;
    public int priceType = 1;

    public final double getPrice() {
        // Ordinal 1 selects fallbackPrice; ordinal 0 and every other ordinal fall back to
        // minPrice.
        switch (EnumOrdinalCodec.ordinal(this.priceType)) {
            case 0:
                return this.minPrice;
            case 1:
                return this.fallbackPrice;
            default:
                return this.minPrice;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // A null object is written as a null string, which toJson turns back into null.
        out.writeObject(this.metadata != null ? this.metadata.toString() : null);
        out.writeObject(this.extras != null ? this.extras.toString() : null);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        this.metadata = toJson((String) in.readObject());
        this.extras = toJson((String) in.readObject());
    }

    private static JSONObject toJson(String s) throws IOException {
        if (s == null) {
            return null;
        }
        try {
            return new JSONObject(s);
        } catch (JSONException e) {
            // Malformed JSON aborts deserialization with InvalidObjectException, a subclass of
            // IOException, and keeps the parser's message.
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
