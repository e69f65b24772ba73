/*
 * Holds nullable listeners for gallery-source events; callers add to and walk this set directly.
 */
package app.events

import app.gallery6.GallerySourceType

object SourceEventBus {
    interface SourceEventListener {
        fun onSourceEvent(sourceType: GallerySourceType)
    }

    @JvmField
    val listeners: MutableSet<SourceEventListener?> = mutableSetOf<SourceEventListener?>()
}
