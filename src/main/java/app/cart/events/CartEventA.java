/*
 * Final subclass of LabelledItem that adds no members, so it only marks a distinct type.
 */
package app.cart.events;

import model.LabelledItem;

public final class CartEventA extends LabelledItem {
}
