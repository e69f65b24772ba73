/*
 * Restores a saved gallery page state and hands it to restore listeners. restorePageState checks
 * the store on the IO dispatcher, reads source, page id, position and bundle there into one
 * SavedState, and then calls every restore listener. The store is created lazily on first access
 * and shared with GalleryPageStateCleaner, which clears it. Clear listeners are added and removed
 * under their set's lock.
 */
package app.events

import android.os.Bundle
import app.gallery6.GallerySourceType
import app.gallery7.BundleConverter
import app.prefs.SecurePreferencesStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GalleryPageStateManager
 *
 * Restores the saved gallery page state (source + pageId + bundle + position).
 */
object GalleryPageStateManager {

    internal val sharedPreferences by lazy { SecurePreferencesStore("gallery_page_state") }

    // ------------------------
    // Clear info listeners
    // ------------------------

    /**
     * Clear secondary info.
     */
    fun interface SecondaryInfoClearListener {
        fun clearSecondaryInfo()
    }

    val clearListeners = LinkedHashSet<SecondaryInfoClearListener>()

    fun addClearListener(listener: SecondaryInfoClearListener) {
        synchronized(clearListeners) { clearListeners.add(listener) }
    }

    fun removeClearListener(listener: SecondaryInfoClearListener) {
        synchronized(clearListeners) { clearListeners.remove(listener) }
    }

    // ------------------------
    // Restore listeners
    // ------------------------

    /**
     * Restore callbacks for gallery pages.
     */
    interface GalleryPageRestoreListener {
        fun restorePageState(galleryType: GallerySourceType, secondaryPageId: String?, bundle: Bundle?, position: Int)
        fun enterPreviousOrderAlbum(galleryType: GallerySourceType, secondaryPageId: String?, bundle: Bundle?, position: Int)
    }

    class SavedState(
        val source: GallerySourceType,
        val pageId: String?,
        val bundle: Bundle?,
        val position: Int
    )

    val restoreListeners = LinkedHashSet<GalleryPageRestoreListener>()
    var isFirstRun = true
    var isRestoring = false

    /**
     * The select-photo view runs as a half-screen picker.
     */
    var halfScreenMode = false

  
    suspend fun restorePageState() {
        // If the store reports no saved source, this returns before reading anything and no
        // listener is called.
        val needRestore = withContext(Dispatchers.IO) { sharedPreferences.getStore().hasSource() }
        if (!needRestore) return

        val saved: SavedState = withContext(Dispatchers.IO) {
            val sourceName = sharedPreferences.getString("source")
            // Matches the saved string exactly against enum names; a missing or unrecognised name
            // falls back to the local source.
            val source = GallerySourceType.values().firstOrNull { it.name == sourceName }
                ?: GallerySourceType.GALLERY_SOURCE_LOCAL
            val pageId = sharedPreferences.getString("secondaryPageId")
            val position = sharedPreferences.getStore().getInt()
            val bundleStr = sharedPreferences.getString("bundle")
            // The bundle is saved as a string form of a persistable bundle and is converted back
            // to a plain Bundle before listeners see it.
            val persisted = BundleConverter.parsePersistableBundleFromString(bundleStr)
            val bundle = BundleConverter.toBundle(persisted)
            SavedState(source, pageId, bundle, position)
        }

        // Runs after withContext returns, so listeners are called on the coroutine's original
        // dispatcher, not on IO.
        restoreListeners.forEach { it.restorePageState(saved.source, saved.pageId, saved.bundle, saved.position) }
    }

}
