/*
 * Reads key as a list of ints. A JSON array gives one optInt per element (0 for non-numbers), a
 * bare Int gives one element, and a missing key or other type gives an empty list.
 */
package app.valrebex.banner

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.optIntList(key: String) : MutableList<Int> {
    val result = mutableListOf<Int>()
    val value = opt(key) ?: return result
    when (value) {
        is JSONArray -> {
            val array = value
            val size = array.length()
            for(index in 0 until size) {
                result.add(array.optInt(index))
            }
        }
        is Int -> {
            result.add(value)
        }
    }
    return result
}
