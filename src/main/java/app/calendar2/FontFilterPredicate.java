/*
 * One predicate class serves three filters. The type passed to the constructor picks the filter,
 * and value is what each test compares against.
 */
package app.calendar2;

import android.text.TextUtils;
import app.font2.FontConfig;

import com.alnoro.jallator.Cart;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;

import java.util.function.Predicate;

public final class FontFilterPredicate implements Predicate {
    public final int type;
    public final Object value;

    /**
     * The class value must have depends on type; a wrong class only fails, with
     * ClassCastException, when test runs.
     */
    public FontFilterPredicate(Object obj, int i) {
        this.type = i;
        this.value = obj;
    }

    @Override
    public final boolean test(Object obj) {
        boolean equals;
        // Type 0 matches a FontConfig whose fontFamily equals the String value, and type 1 matches
        // a GalnoVio whose photoId equals it. TextUtils.equals treats two nulls as equal. Any
        // other type treats the tested object as a size string and value as a Cart.CartItem.
        switch (this.type) {
            case 0:
                equals = TextUtils.equals(((FontConfig) obj).fontFamily, (String) this.value);
                break;
            case 1:
                equals = TextUtils.equals((String) this.value, ((GalnoVio) obj).photoId);
                break;
            default: {
                Cart.CartItem item = (Cart.CartItem) this.value;
                String text = (String) obj;
                // Keeps the sizes the cart item holds (a count above 0).
                equals = item.hasSize(text);
                break;
            }
        }
        return equals;
    }
}
