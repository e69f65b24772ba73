/*
 * Converts PersistableBundle contents to JSON text and back, and copies values between
 * PersistableBundle and Bundle. saveToString writes each supported value under its key in a
 * JSONObject. parsePersistableBundleFromString picks a bundle put method from the runtime type of
 * each parsed JSON value, so the kind of a number after reading depends on how the JSON parser
 * typed it, not on what was written. The two bundle conversions share no state with the JSON pair.
 */
package app.gallery7

import android.os.Bundle
import android.os.PersistableBundle
import androidx.core.os.persistableBundleOf
import org.json.JSONArray
import org.json.JSONObject

object BundleConverter {

    /**
     * Values whose type matches no branch, and object arrays whose elements are not Strings, are
     * skipped, so the text holds only booleans, numbers, strings and arrays of these.
     */
    fun saveToString(persistable: PersistableBundle): String {
        val json = JSONObject()

        for (key in persistable.keySet()) {

            val value = persistable[key]
            when (value) {
                // JSONObject.put with a null value removes the key rather than storing JSON null,
                // so null entries are absent from the text.
                null -> json.put(key, null)
                is Boolean -> json.put(key, value)
                is Double -> json.put(key, value)
                is Int -> json.put(key, value)
                is Long -> json.put(key, value)
                is String -> json.put(key, value)
                is BooleanArray -> json.put(key, JSONArray(value))
                is DoubleArray -> json.put(key, JSONArray(value))
                is IntArray -> json.put(key, JSONArray(value))
                is LongArray -> json.put(key, JSONArray(value))
                is Array<*> -> {
                    // A non-primitive array reports its element class through componentType, which
                    // is how a String array is told apart from other object arrays.
                    val componentType = value::class.java.componentType!!
                    when {
                        String::class.java.isAssignableFrom(componentType) -> json.put(key, JSONArray(value))
                        else -> {}
                    }
                }
                else -> {}
            }
        }
        return json.toString()
    }

    /**
     * Null text gives an empty bundle; when parsing throws, the exception is printed and the
     * bundle filled so far is returned, which is empty when the JSONObject constructor rejects the
     * text.
     */
    fun parsePersistableBundleFromString(text: String?): PersistableBundle {
        val bundle = PersistableBundle()

        text ?: return bundle

        try {
            val obj = JSONObject(text)
            val keySet = obj.keys()
            for(key in keySet) {
                // Whole numbers that fit in an Int arrive as Int and larger ones as Long, so a
                // Long written as 5 is read back as an Int.
                val value = obj[key]
                when (value) {
                    null -> bundle.putString(key, null)
                    is Boolean -> bundle.putBoolean(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is String -> bundle.putString(key, value)
                    is JSONArray -> {
                        // The array takes the first element kind found, in the order String, Boolean,
                        // Double, Long, Int. Numbers are widened to the chosen numeric kind; elements of
                        // other kinds are dropped: [1, "a", 2] becomes ["a"] and [1.5, 2] becomes
                        // [1.5, 2.0]. Arrays with none of these kinds are not stored.
                        val length = value.length()
                        // Copies the elements out with JSONArray.get so each later pass checks
                        // kinds by index on a plain array.
                        val converted = Array<Any?>(length) { value[it] }
                        val asserts = ArrayList<String>()
                        for(i in 0 until length) {
                            val v = converted[i]
                            if(v is String) asserts.add(v)
                        }
                        if(asserts.isNotEmpty()) {
                            bundle.putStringArray(key, asserts.toTypedArray())
                        }
                        else {
                            val bools = ArrayList<Boolean>()
                            for(i in 0 until length) {
                                val v = converted[i]
                                if(v is Boolean) bools.add(v)
                            }
                            if(bools.isNotEmpty()) {
                                bundle.putBooleanArray(key, bools.toBooleanArray())
                            }
                            else {
                                val doubles = ArrayList<Double>()
                                for(i in 0 until length) {
                                    val v = converted[i]
                                    if(v is Double) doubles.add(v)
                                }
                                if(doubles.isNotEmpty()) {
                                    bundle.putDoubleArray(key, converted.filterIsInstance<Number>().map { it.toDouble() }.toDoubleArray())
                                }
                                else {
                                    val ints = ArrayList<Int>()
                                    for(i in 0 until length) {
                                        val v = converted[i]
                                        if(v is Int) ints.add(v)
                                    }
                                    // An Int array is used only when no element is a Long; [1,
                                    // 5000000000] falls through to the Long branch and is stored
                                    // as a LongArray holding both values.
                                    if(ints.isNotEmpty() && converted.none { it is Long }) {
                                        bundle.putIntArray(key, ints.toIntArray())
                                    }
                                    else {
                                        val longs = ArrayList<Long>()
                                        for(i in 0 until length) {
                                            val v = converted[i]
                                            // Int elements are widened here so a mixed Int and
                                            // Long array keeps all its numbers.
                                            if(v is Long || v is Int) longs.add((v as Number).toLong())
                                        }
                                        if(longs.isNotEmpty()) {
                                            bundle.putLongArray(key, longs.toLongArray())
                                        }
                                        else {
                                            // ignore
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }

        return bundle
    }

    /**
     * Bundle.putAll copies each mapping of the PersistableBundle into a new Bundle.
     */
    fun toBundle(persistable: PersistableBundle): Bundle {
        val bundle = Bundle()
        bundle.putAll(persistable)
        return bundle
    }

    /**
     * Pairs every key with its value and hands them to persistableBundleOf, which throws
     * IllegalArgumentException if any value has a type a PersistableBundle cannot hold.
     */
    fun toPersistableBundle(bundle: Bundle): PersistableBundle {
        val pairs = bundle.keySet().map {
            key -> key to bundle.get(key)
        }.toTypedArray()

        return persistableBundleOf(*pairs)
    }
}
