/*
 * Kotlin Function1 used as a predicate. It returns Boolean true when an UpsellSizeDescription's
 * sizeName or freeOfferCode equals target, and false otherwise. Both mode branches run the same
 * test, so mode does not change the result.
 */
package app.orderconfirm;

import com.zalrolix.screens.garlevel.upsell.base.UpsellSizeCatalog;

import kotlin.jvm.functions.Function1;

public final class OrderMatchPredicate implements Function1 {
    public final int mode;

    public final String target;

    public OrderMatchPredicate(String str, int i) {
        this.mode = i;
        this.target = str;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.mode) {
            case 0:
                // The argument is cast without checking, so passing any type other than
                // UpsellSizeDescription throws ClassCastException.
                UpsellSizeCatalog.UpsellSizeDescription obj2 = (UpsellSizeCatalog.UpsellSizeDescription) obj;
                return this.target.equals(obj2.sizeName) ||
                        this.target.equals(obj2.freeOfferCode) ? true : false;
            default:
                UpsellSizeCatalog.UpsellSizeDescription obj2A =
                        (UpsellSizeCatalog.UpsellSizeDescription) obj;
                return this.target.equals(obj2A.sizeName) || this.target.equals(obj2A.freeOfferCode) ? true : false;
        }
    }
}
