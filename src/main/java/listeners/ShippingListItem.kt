/*
 * Serializable data holding one shipping row's title, arrival text and amount strings.
 */
package listeners

import java.io.Serializable

data class ShippingListItem(val title: String, val shippingText: String, val amount: String) : Serializable {
}
