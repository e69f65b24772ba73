/*
 * Turns an object into an int according to kind. For 0 it casts the object to a cart item and
 * sums, over the sizes FontFilterPredicate keeps, the values CartItemWeightFunction gives. Any
 * other kind returns a font config's maxLines.
 */
package app.analytics.tracking;

import com.alnoro.jallator.Cart;

import app.calendar2.FontFilterPredicate;
import app.font2.FontConfig;

import java.util.function.ToIntFunction;

public final class CountFunction implements ToIntFunction<Object> {
  public final int kind;

  public CountFunction(int kind) {
    this.kind = kind;
  }

  @Override
  public int applyAsInt(Object value) {
    return switch (kind) {
      case 0 -> {
        var cartItem = (Cart.CartItem) value;
        yield cartItem.getSizes().stream()
          .filter(new FontFilterPredicate(cartItem, 2))
          .mapToInt(new CartItemWeightFunction(cartItem)).sum();
      }

      default -> {
        var fontConfig = (FontConfig) value;
        yield fontConfig.maxLines;
      }
    };
  }
}
