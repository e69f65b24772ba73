/*
 * Holds named layouts as lists of integers. load rebuilds the map from a JSON object, passing each
 * entry to LayoutParser, and a null object only empties it.
 */
package app.upsell3

import app.seriesdetail.forEach
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

object LayoutCache {
    @JvmField val layouts = ConcurrentHashMap<String, List<Int>>()

    @JvmStatic
    fun load(json: JSONObject?) {
        if (json != null) {
            try {
                // Clearing first drops keys absent from the new JSON. If parsing throws midway,
                // only the entries added before the error remain.
                layouts.clear()
                json.forEach(LayoutParser)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            layouts.clear()
        }
    }

    object LayoutParser : (String, Any?) -> Unit {
        override fun invoke(key: String, value: Any?) {
            // Non-array values are skipped. Array elements that optInt cannot read as numbers
            // become 0.
            val asArray = value as? JSONArray
            asArray?.let {
                val tempArray = arrayListOf<Int>()
                for (i in 0 until it.length()) {
                    tempArray.add(it.optInt(i))
                }
                layouts[key] = tempArray
            }
        }
    }
}
