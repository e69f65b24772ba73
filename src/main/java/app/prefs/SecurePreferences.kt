/*
 * A key-value storage contract for booleans, strings, one keyless int, a set of high-quality URIs,
 * a source presence check, and clearing everything.
 */
package app.prefs

/**
 * 存储
 */
interface SecurePreferences {

    fun getBoolean(key: String, default: Boolean): Boolean

    fun putBoolean(key: String, value: Boolean)

    fun getInt(): Int

    fun putInt(value: Int)

    fun hasSource(): Boolean

    fun setHighQuality(uris: Set<String>)

    fun getHighQuality(): Set<String>?

    fun clear()

    fun putString(key: String, value: String?)

    fun getString(key: String): String?

}
