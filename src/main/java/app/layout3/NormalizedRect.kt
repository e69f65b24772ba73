/*
 * Reads a named rectangle from the JSON keys x, y, w and h. Missing keys default to position 0,0
 * and size 1 by 1.
 */
package app.layout3

import org.json.JSONObject

class NormalizedRect(
    @JvmField var name: String,
    value: JSONObject
) {
    @JvmField var x: Float = value.optDouble("x", 0.0).toFloat()
    @JvmField var y: Float = value.optDouble("y", 0.0).toFloat()
    @JvmField var width: Float = value.optDouble("w", 1.0).toFloat()
    @JvmField var height: Float = value.optDouble("h", 1.0).toFloat()
}
