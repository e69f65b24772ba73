/*
 * Consumer whose action depends on variant: 0 adds the accepted photo's itemId to a Cart's
 * excludedItemIds, and any other value removes the accepted CalendarSku from a List.
 */
package app.analytics.tracking;

import com.alnoro.jallator.Cart;

import app.calendar.CalendarSku;
import app.identify.PornIdentifyPhoto;

import java.util.List;
import java.util.function.Consumer;

public final class CartItemAdder implements Consumer
{
    public final int variant;
    public final Object target;

    public CartItemAdder(final Object target, final int variant) {this.variant = variant;this.target = target;}

    /**
     * The target's type must match the variant, or the cast throws ClassCastException.
     */
    @Override public final void accept(final Object original) {final Object target = this.target;switch(this.variant) {case 0: {((Cart)target).excludedItemIds.add(((PornIdentifyPhoto)original).itemId);return;}default:{((List)target).remove((CalendarSku)original);return;}}}
}
