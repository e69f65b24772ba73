/*
 * Clearable that wipes the gallery UI preference store, which is created lazily under a fixed key.
 */
package app.gallery.util

import app.prefs.SecurePreferencesStore

object PreferencesCleaner : Clearable {
    val preferences: SecurePreferencesStore by lazy { SecurePreferencesStore(KEY) }
    override fun clear() {
        preferences.clear2()
    }

    private const val KEY: String = "GalleryUIV2Preferences"
}
