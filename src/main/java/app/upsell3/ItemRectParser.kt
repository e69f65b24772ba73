/*
 * Callback for iterating named rectangles: each value is cast to a JSONObject, read into a
 * PhotoSlot's x, y, w and h, named by its key, and appended to photoSlots in iteration order.
 */
package app.upsell3

import app.layout3.PhotoSlot
import app.seriesdetail.optFloat
import com.zalrolix.screens.garlevel.upsell.product.dynamic.model.DynamicItem
import org.json.JSONObject

class ItemRectParser(private val dynamicItem: DynamicItem) : (String, Any?) -> Unit {
    override fun invoke(key: String, value: Any?) {
        // A non-object value makes this cast throw.
        val itemRectJo = value as JSONObject
        val slot = PhotoSlot()

        slot.w = itemRectJo.optFloat("w")
        slot.h = itemRectJo.optFloat("h")
        slot.x = itemRectJo.optFloat("x")
        slot.y = itemRectJo.optFloat("y")
        slot.name = key

        dynamicItem.photoSlots.add(slot)
    }
}
