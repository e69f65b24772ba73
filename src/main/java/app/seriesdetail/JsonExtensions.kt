/*
 * Readers that turn loosely typed JSON fields into Kotlin values, using defaults or empty
 * collections instead of throwing.
 */
package app.seriesdetail

import org.json.JSONArray
import org.json.JSONObject

fun JSONObject.forEach(consumer: (key: String, value: Any?) -> Unit) {
    // names() is null for an empty object, so the consumer is then never called.
    names()?.let { names ->
        for (i in 0 until names.length()) {
            val key = names.getString(i)
            val value = opt(key)
            consumer(key, value)
        }
    }
}

fun JSONObject?.optBooleanCompat(key: String?, defaultValue: Boolean = false): Boolean {
    var result = defaultValue
    if (this != null && has(key)) {
        // Only "1" or "true" in any case count, so numeric 1 gives true while "yes" gives false
        // even when defaultValue is true.
        result = optString(key) == "1" || optString(key).equals("true", ignoreCase = true)
    }
    return result
}

fun JSONObject.optFloat(key: String?, fallback: Float = 0f): Float {
    return if (key.isNullOrEmpty()) {
        fallback
    } else {
        val value = optDouble(key, fallback.toDouble())
        // A NaN read maps to 0f rather than fallback; a null or empty key yields fallback.
        if (value.isNaN()) 0f else value.toFloat()
    }
}

fun JSONObject.optIntList(key: String): List<Int> {
    val list = arrayListOf<Int>()
    opt(key)?.also { value ->
        when (value) {
            is JSONArray -> {
                for (index in 0 until value.length()) {
                    // Non-numeric elements become 0; a bare Int gives a one-element list and any
                    // other type an empty one.
                    list.add(value.optInt(index))
                }
            }
            is Int -> {
                list.add(value)
            }
        }
    }
    return list
}

fun JSONObject.optStringList(key: String): List<String> {
    val list = arrayListOf<String>()
    opt(key)?.also { it ->
        when (it) {
            is JSONArray -> {
                for (index in 0 until it.length()) {
                    // Non-string elements are stringified, e.g. 3 becomes "3".
                    list.add(it.optString(index))
                }
            }
            is String -> {
                list.add(it)
            }
        }
    }

    return list
}

fun JSONObject.optStringMap(key: String): Map<String, String> {
    val result = mutableMapOf<String, String>()

    opt(key)?.let { value ->
        when (value) {
            is JSONObject -> {
                value.names()?.let { names ->
                    for (index in 0 until names.length()) {
                        val objectKey = names.optString(index)
                        val objectValue = value.optString(objectKey)
                        result[objectKey] = objectValue
                    }
                }
            }
        }
    }

    return result
}
