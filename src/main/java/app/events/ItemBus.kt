/*
 * Broadcasts that a gallery item's URL expired to registered listeners. Adding, removing and
 * notifying all lock the same set, so registration from other threads waits while a broadcast
 * runs.
 */
package app.events

import app.gallery6.GalleryItem

object ItemBus {
    interface ItemListener {
        fun urlExpired(item: GalleryItem)
    }

    private val listeners = mutableSetOf<ItemListener>()

    fun addListener(listener: ItemListener) {
        synchronized(listeners) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: ItemListener) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    fun notifyItemChanged(item: GalleryItem) {
        synchronized(listeners) {
            for (listener in listeners) {
                listener.urlExpired(item)
            }
        }
    }
}
