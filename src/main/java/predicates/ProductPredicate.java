package predicates;

import app.upsell4.MDProductFactory;

import kotlin.jvm.functions.Function1;

/**
 * Predicate over the products of an upsell group; the kind given at construction selects the test.
 */
public final class ProductPredicate implements Function1<MDProductFactory.Product, Boolean> {
    public final int kind;

    public ProductPredicate(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 1 keeps the product that the server marks as the group's default ("is_default").
     */
    @Override
    public final Boolean invoke(MDProductFactory.Product product) {
        return kind == 1 && product.isDefault;
    }
}
