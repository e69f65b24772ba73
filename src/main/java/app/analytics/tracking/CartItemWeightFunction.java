/*
 * Maps a size string to the captured cart item's count for that size, except "2x3", whose count is
 * divided by 4 with integer division, so 7 becomes 1 and 3 becomes 0.
 */
package app.analytics.tracking;

import com.alnoro.jallator.Cart;

import java.util.function.ToIntFunction;

public final class CartItemWeightFunction implements ToIntFunction
{
    public final Cart.CartItem cartItem;

    @Override public final int applyAsInt(final Object object) {final Cart.CartItem cartItem = this.cartItem;final String s = (String)object;return "2x3".equals(s)? cartItem.getSizeCount(s) / 4:cartItem.getSizeCount(s);}

    public CartItemWeightFunction(final Cart.CartItem cartItem) {this.cartItem = cartItem;}
}
