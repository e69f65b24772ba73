/*
 * Persists settings through a lazily opened MoreSecurePreferences. Reads look up the encryptKey
 * form of a key in the underlying SharedPreferences and decode the value with decrypt. Read and
 * parse failures fall back to defaults. The high-quality URI set skips this path and is stored
 * under a raw key.
 */
package app.prefs

import android.content.SharedPreferences
import android.text.TextUtils
import app.activity.tracker.GalleryManager
import com.zalrolix.gallerylib.tools.MoreSecurePreferences

class SecurePreferencesImpl(private val fileName: String) : SecurePreferences {

    /**
     * The file name gets "v3" appended, so "gallery" opens "galleryv3". Opening happens on first
     * access, which needs GalleryManager.context to be set by then.
     */
    private val preferences = lazy { MoreSecurePreferences(GalleryManager.context, "$fileName${"v3"}") }

    override fun getBoolean(key: String, default: Boolean): Boolean {
        val prefs = getPreferences()
        var result = default
        val encrypted = prefs.prefs.getString(prefs.encryptKey(key), null)
        // A missing or empty entry skips decryption and returns the caller's default.
        if (!TextUtils.isEmpty(encrypted)) {
            try {
                // parseBoolean gives true only for "true" in any case. Any other decrypted text
                // gives false, not the default.
                encrypted?.let { result = java.lang.Boolean.parseBoolean(prefs.decrypt(it)) }
            } catch (throwable: Throwable) {
                // If decrypt throws, result keeps the default.
                throwable.printStackTrace()
            }

        }
        return result
    }

    override fun putBoolean(key: String, value: Boolean) {
        val prefs = getPreferences()
        prefs.putValue(key, value.toString())
    }

    override fun getInt() = getPreferences().run {
            // -1 is returned when the entry is missing or cannot be decrypted or parsed.
            var result = -1
            val encrypted =
                prefs.getString(encryptKey("secondaryPagePosition"), null)
            if (!TextUtils.isEmpty(encrypted)) {
                try {
                    // If the decrypted text is not a number, parseInt throws and the catch below
                    // leaves result at -1.
                    result = Integer.parseInt(encrypted?.let { decrypt(it) })
                } catch (throwable: Throwable) {
                    throwable.printStackTrace()
                }
            }

            result
    }

    override fun putInt(value: Int) {
        val prefs = getPreferences()
        prefs.putValue(
            "secondaryPagePosition",
            Integer.toString(value)
        )
    }

    override fun hasSource(): Boolean {
        val prefs = getPreferences()
        // Only the presence of the encrypted "source" key is checked. Its value is never read.
        return prefs.prefs.contains(prefs.encryptKey("source"))
    }

    override fun setHighQuality(uris: Set<String>) {
        val prefs = getPreferences()
        val editor: SharedPreferences.Editor = prefs.prefs.edit()
        // The old set is removed and committed before the new one is put, so a changed set
        // replaces it instead of being merged.
        if (prefs.prefs.contains("highQuality")) {
            editor.remove("highQuality")
            editor.commit()
        }
        // The set goes under the plain key "highQuality", not an encrypted one, so getHighQuality
        // reads it back directly.
        editor.putStringSet("highQuality", uris)
        editor.commit()
    }

    override fun getHighQuality(): Set<String>? =
        getPreferences().prefs.getStringSet("highQuality", null)


    override fun clear() {
        // Every entry is wiped synchronously, including the high-quality set.
        getPreferences().prefs.edit().clear().commit()
    }

    override fun putString(key: String, value: String?) {
        getPreferences().putValue(key, value)
    }

    override fun getString(key: String): String? {
        val prefs = getPreferences()
        val encrypted = prefs.prefs.getString(prefs.encryptKey(key), null)
        var result: String? = null
        // A missing entry or a decrypt failure both give null.
        if (encrypted != null) {
            try {
                result = prefs.decrypt(encrypted)
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
            }

        }
        return result
    }

    /**
     * The first call opens the preferences file. Later calls reuse the same instance.
     */
    fun getPreferences(): MoreSecurePreferences = preferences.value

}
