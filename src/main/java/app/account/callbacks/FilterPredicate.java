/*
 * A single Kotlin predicate class whose test is chosen by kind. Kind 0 matches a size description
 * by name. Kind 1 checks whether a product group contains a matching item. Any other kind compares
 * a photo slot name with the slot of a GalnoVio. Each kind expects arg and the tested object to
 * have its own types, and other types throw ClassCastException.
 */
package app.account.callbacks;

import android.text.TextUtils;

import app.layout3.PhotoSlot;
import app.upsell4.CartItemPredicate;
import app.upsell4.MDProductFactory;
import app.upsell4.ProductItem;

import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.functions.Function1;

public final class FilterPredicate implements Function1 {
    public final int kind;
    public final Object arg;

    public FilterPredicate(Object arg, int n) {
        this.kind = n;
        this.arg = arg;
    }

    @Override
    public final Object invoke(Object o) {
        switch (kind) {
            case 0: String name = (String) arg;
                UpsellSizeCatalog.UpsellSizeDescription size = (UpsellSizeCatalog.UpsellSizeDescription) o;
                // Example: name "M" matches a size whose sizeName is "L" but whose freeOfferCode
                // is "M".
                if (name.equals(size.sizeName) || name.equals(size.freeOfferCode))
                    return true;
                return false;

            case 1: MDProductFactory.ProductGroup group = (MDProductFactory.ProductGroup) arg;
                ProductItem productItem = (ProductItem) o;
                // True when firstOrNull finds any product in the group that CartItemPredicate kind
                // 0 accepts for this item.
                return CollectionsKt.firstOrNull(group.products, new CartItemPredicate(productItem, 0)) != null;

            default: GalnoVio photo = (GalnoVio) arg;
                PhotoSlot photoSlot = (PhotoSlot) o;
                // TextUtils.equals is null-safe, so two null names count as equal.
                return TextUtils.equals(photoSlot.name, photo.slot);
        }
    }
}
