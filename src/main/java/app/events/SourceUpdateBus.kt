/*
 * Tells every registered listener that a gallery source was updated. It holds the listener set's
 * lock for the whole pass, so changes made under the same lock on other threads wait until the
 * pass ends.
 */
package app.events

import app.gallery6.GallerySourceType

object SourceUpdateBus {
    interface SourceUpdateListener {
        fun onSourceUpdated(sourceType: GallerySourceType)
    }

    var pendingCount: Int = 0
    val queue: MutableList<GallerySourceType?> = ArrayList<GallerySourceType?>()
    val listeners = mutableSetOf<SourceUpdateListener>()

    fun notifySourceUpdated(source: GallerySourceType) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSourceUpdated(source)
            }
        }
    }
}
