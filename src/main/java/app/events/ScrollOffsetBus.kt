/*
 * Holds scroll-offset listeners; this object only adds and removes them, and callers walk the
 * public set themselves to deliver offsets.
 */
package app.events

object ScrollOffsetBus {
    interface ScrollOffsetListener {
        fun onScrollOffsetChanged(offset: Int)
    }

    val listeners = mutableSetOf<ScrollOffsetListener>()

    fun addScrollOffsetListener(listener: ScrollOffsetListener) {
        listeners.add(listener)
    }

    fun removeScrollOffsetListener(listener: ScrollOffsetListener) {
        listeners.remove(listener)
    }
}
