/*
 * Serializable holder for a list of cart summary items; the list starts empty and is non-null
 * unless reassigned.
 */
package listeners;

import com.alnoro.jallator.workflow.pages.shoppingcart.CartSummaryItem;

import java.io.Serializable;
import java.util.ArrayList;

public final class CartItemList implements Serializable {
    public ArrayList<CartSummaryItem> items = new ArrayList<>();
}
