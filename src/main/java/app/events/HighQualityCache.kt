/*
 * Caches per-item extras for high-quality items keyed by id, seeded from secure storage, with a
 * pluggable provider for enablement and item lists.
 */
package app.events

import app.gallery6.GalleryExtras
import app.gallery6.GalleryItem
import app.prefs.SecurePreferencesStore

object HighQualityCache {

    interface HighQualityProvider {
        fun isEnabled(): Boolean
        fun isInitialized(): Boolean
        fun getItemIds(): ArrayList<GalleryItem>?
    }

    var provider: HighQualityProvider? = null

    val sharedPreferences by lazy { SecurePreferencesStore("gallery_cache_highQuality") }

    val highQualityItems = LinkedHashMap<String, GalleryExtras>()

    /**
     * Fills an empty cache with the saved ids and then clears them from storage.
     */
    fun loadFromPreferences() {
        if (highQualityItems.isEmpty()) {
            // A null result returns without clearing storage; otherwise storage is cleared before
            // the map is filled, and duplicate ids collapse into one entry.
            val ids = sharedPreferences.getStore().getHighQuality() ?: return
            sharedPreferences.clear2()
            for (id in ids) {
                highQualityItems[id] = GalleryExtras(true)
            }
        }
    }
}
