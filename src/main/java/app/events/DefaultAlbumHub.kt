/*
 * Keeps listener sets for entering the default album and for edit-mode toggles; only edit mode has
 * a notifier here, which locks its set while calling each listener in order.
 */
package app.events

object DefaultAlbumHub {

    interface DefaultAlbumListener {
        fun enterDefaultAlbum()
    }

    interface EditModeListener {
        fun onEditModeChanged(enabled: Boolean)
    }

    val defaultAlbumListeners = LinkedHashSet<DefaultAlbumListener>()
    val editModeListeners = LinkedHashSet<EditModeListener>()

  
    fun notifyEditModeChanged(enabled: Boolean) {
        synchronized(editModeListeners) {
            editModeListeners.forEach { it.onEditModeChanged(enabled) }
        }
    }

}
