/*
 * A thin wrapper that lazily creates one SecurePreferencesImpl for fileName and forwards clearing
 * and string reads and writes to it.
 */
package app.prefs

class SecurePreferencesStore(private val fileName: String) {

    private val store = lazy { SecurePreferencesImpl(fileName) }

    fun clear2() = getStore().clear()

    fun getStore(): SecurePreferences = store.value

    fun getString(key: String): String? = getStore().getString(key)

    fun putValue(key: String, value: String?) = getStore().putString(key, value)

}
