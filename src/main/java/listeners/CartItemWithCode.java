/*
 * A CartSummaryItem that also carries a code string, which is null until set.
 */
package listeners;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;

public final class CartItemWithCode extends CartSummaryItem {
    public String code;
}
