/*
 * Keeps an insertion-ordered set of listeners told when the thumbnail display state changes.
 */
package app.events

import app.gallery6.ThumbnailState

object DisplayStateHub {

    interface DisplayStateListener {
        fun displayStateChanged(displayState: ThumbnailState)
    }

    val listeners = LinkedHashSet<DisplayStateListener>()

}
