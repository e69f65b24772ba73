/*
 * Predicate that passes a size string only when Cart.isSizeBlocked reports it not blocked for the
 * captured cart item's near-square flag, the opposite of variant 0 of CartOrUpsellMatcher.
 */
package app.analytics.tracking;

import com.alnoro.jallator.Cart;

import java.util.function.Predicate;

public final class NotInCartItemPredicate implements Predicate
{
    public final Cart cart;
    public final Cart.CartItem cartItem;

    @Override public final boolean test(final Object object) {final Cart.CartItem cartItem = this.cartItem;final String size = (String)object;boolean blocked = false;if(!Cart.isSizeBlocked(size, cartItem.isSizeNearSquare())) {blocked=true;}return blocked;}

    public NotInCartItemPredicate(final Cart cart, final Cart.CartItem cartItem) {this.cart = cart;this.cartItem = cartItem;}
}
