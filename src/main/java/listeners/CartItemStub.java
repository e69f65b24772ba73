/*
 * Adds nothing to CartSummaryItem; it only gives the base a distinct concrete type.
 */
package listeners;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;

public final class CartItemStub extends CartSummaryItem {
}
