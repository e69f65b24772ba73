/*
 * Holds one purchasable calendar option, keyed by skuKey, with a month count and a mutable price.
 * The nested CalendarSkuJson helper converts it to and from org.json objects, and Serializable
 * lets instances pass through Java serialization.
 */
package app.calendar

import org.json.JSONObject
import java.io.Serializable

class CalendarSku(@JvmField val skuKey: String, @JvmField val monthCount: Int, @JvmField var price: Float) : Serializable {
    var variantId: String? = null
    var title: String? = null
    var description: String? = null
    /**
     * Two SKUs are equal when their keys match, whatever their month count or price, and hashCode
     * uses only the key to stay consistent with that.
     */
    override fun equals(o: Any?): Boolean {
        val that = o as? CalendarSku ?: return false
        return skuKey == that.skuKey
    }

    override fun hashCode(): Int {
        return skuKey.hashCode()
    }

    override fun toString(): String {
        return "CALSKU(" +
                "key=" + skuKey +
                ", calendarMonthCount=" + monthCount +
                ", price=" + price +
                ')'
    }

    object CalendarSkuJson {
        @JvmStatic
        fun fromJson(json: JSONObject?): CalendarSku? {
            if (json != null) {
                // A missing month count defaults to 12, a missing price reads as NaN through
                // optDouble, and missing strings read as empty.
                val key = json.optString("key", "")
                val monthCount = json.optInt("calendarMonthCount", 12)
                val price = json.optDouble("price").toFloat()
                val variantId = json.optString("variantId")
                val title = json.optString("title")

                val sk = CalendarSku(key, monthCount, price)
                sk.variantId = variantId
                sk.title = title
                return sk
            }
            return null
        }

        @JvmStatic
        fun toJson(sku: CalendarSku?): JSONObject {
            val json = JSONObject()
            // For a null sku each put receives null, which org.json treats as removing the key, so
            // the result is an empty object.
            json.put("key", sku?.skuKey)
            json.put("calendarMonthCount", sku?.monthCount)
            json.put("price", sku?.price)
            json.put("variantId", sku?.variantId)
            json.put("title", sku?.title)
            return json
        }
    }
}
