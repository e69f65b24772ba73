/*
 * Predicate whose fields change meaning with variant: with 0, cartItem holds a Cart.CartItem and a
 * size string passes when Cart.isSizeBlocked reports it blocked for that item's near-square flag;
 * otherwise cart holds a reference HolidayCalendar.HolidayDate and cartItem a date string.
 */
package app.analytics.tracking;

import android.text.TextUtils;

import com.alnoro.jallator.Cart;

import java.util.function.Predicate;

import app.calendar2.HolidayCalendar;

public final class CartOrUpsellMatcher implements Predicate
{
    public final int variant;
    public final Object cart;
    public final Object cartItem;

    public CartOrUpsellMatcher(final int variant, final Object cart, final Object cartItem) {this.variant = variant;this.cart = cart;this.cartItem = cartItem;}

    /**
     * In the holiday case a null reference or a non-custom holiday passes; a custom holiday passes
     * only when the reference's date differs from the string or its name differs, and it also
     * sorts before the reference.
     */
    @Override public final boolean test(final Object object) {switch(this.variant) {case 0: {final Cart.CartItem cartItem = (Cart.CartItem)this.cartItem;final String size = (String)object;return Cart.isSizeBlocked(size, cartItem.isSizeNearSquare());}default:{final HolidayCalendar.HolidayDate date = (HolidayCalendar.HolidayDate)this.cart;final String s = (String)this.cartItem;final HolidayCalendar.HolidayDate holidayDate = (HolidayCalendar.HolidayDate)object;boolean equals = false;if(date == null || !holidayDate.isCustom || ((!TextUtils.equals(date.date, s) || !TextUtils.equals(date.name, holidayDate.name)) && holidayDate.compareTo(date) < 0)) {equals=true;}return equals;}}}
}
