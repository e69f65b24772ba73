/*
 * Consumer that records each accepted size string in the captured cart item's sizeCounts with a
 * count of 0; a non-String argument fails the cast.
 */
package app.analytics.tracking;

import com.alnoro.jallator.Cart;

import java.util.function.Consumer;

public final class CartItemKeyRegistrar implements Consumer
{
    public final Cart.CartItem cartItem;

    @Override public final void accept(final Object o) {final Cart.CartItem cartItem = this.cartItem;final String s = (String)o;cartItem.sizeCounts.put(s, 0);}

    public CartItemKeyRegistrar(final Cart.CartItem cartItem) {this.cartItem = cartItem;}
}
