package app.events

/**
 * Clears persisted gallery page state.
 */
object GalleryPageStateCleaner {
    @JvmStatic
    fun clear() {
        // Clears every key of the shared page-state store at once.
        GalleryPageStateManager.sharedPreferences.clear2()
    }
}
