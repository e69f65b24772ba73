package app.calendar2;

import app.upsell4.MDProductFactory;
import app.upsell4.UpsellManager;

import kotlin.jvm.functions.Function1;

/**
 * Variant 0 expects a CartPhotoItem and returns its selected field. Any other variant expects a
 * product and returns whether its sku equals the current upsell's default sku.
 */
public final class ValueSelector implements Function1 {

    public final int variant;

    public ValueSelector(int n) {
        this.variant = n;
    }

    @Override
    public final Object invoke(Object arg) {
        switch (variant) {
            case 0:
                // CartPhotoItem
                return ((CartPhotoItem) arg).selected;

            default:
                return ((MDProductFactory.Product) arg).sku.equals(
                        UpsellManager.getInstance().currentUpsell.defaultSku
                );
        }
    }
}
