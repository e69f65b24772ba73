package app.upsell4;

import android.text.TextUtils;

import com.zalrolix.common.MDCart;
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.GalnoVio;

import kotlin.jvm.functions.Function1;

/**
 * Mode 0 matches an UpsellItem id to the target ProductItem's productId. Any other mode matches a
 * GalnoVio's cartItemId to the target cart item's itemId.
 */
public final class CartItemPredicate implements Function1 {
    public final int mode;
    public final Object target;

    public CartItemPredicate(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object item) {
        switch (this.mode) {
            case 0:
                return Boolean.valueOf(((MDProductFactory.Product) item).sku.equals(((ProductItem) this.target).productId));
            default:
                return Boolean.valueOf(TextUtils.equals(((MDCart.MDCartItem) this.target).itemId, ((GalnoVio) item).photoId));
        }
    }
}
