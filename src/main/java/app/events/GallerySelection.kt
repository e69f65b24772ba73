/*
 * Keeps the app-wide photo selection as an insertion-ordered set of items, each carrying its own
 * SelectionState, plus listener sets for selection and status changes. Calling select stores the
 * item, or updates the equal item already stored, and then tells every selection listener. Queries
 * such as getSelectedGallerys and size filter the stored items by state instead of by membership.
 * Only clearAllSelected removes items from the set, and it may notify listeners or stay silent.
 */
package app.events

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType
import app.gallery6.SelectionState
import app.gallery6.SelectionStatus
import java.util.Collections
import java.util.HashMap

object GallerySelection {
    interface SelectionListener {
        fun selectedChanged(bean: GalleryItem)

        fun clearAllSelected()
    }

    @JvmField
    val selectionListeners = LinkedHashSet<SelectionListener>()

    /**
     * Duplicates are decided by GalleryItem equality, and iteration follows the order items were
     * first added, so getSelectedGallerys returns items in that order.
     */
    val selectedBeans: MutableSet<GalleryItem> = LinkedHashSet()

    val setsByGroup: MutableMap<String?, MutableSet<GalleryItem>?> =
        Collections.synchronizedMap(HashMap<String?, MutableSet<GalleryItem>?>())

    var cachedItems: List<GalleryItem> = emptyList()
    val statusListeners = LinkedHashSet<StatusListener>()


    var selectionLocked: Boolean = false
    var pendingSelectionChange: Boolean = false

    var lastSelectedIndex: Int = -1

    /**
     * The most photos the page being filled takes; -1 means no limit.
     */
    var maxPhotoNum: Int = -1

    /**
     * Whether dragging across the grid selects photos (multi-select outside layout change).
     */
    var dragSelectionEnabled: Boolean = false

    /**
     * Whether the select-photo view shows its bottom bar.
     */
    var bottomBarShown: Boolean = false

    interface StatusListener {
        fun statusChanged(source: GallerySourceType, status: SelectionStatus)
    }

    /**
     * Callbacks run on the caller's thread while the set's lock is held, so a listener must not
     * add or remove status listeners from inside statusChanged.
     */
    fun notifyStatusChanged(source: GallerySourceType, status: SelectionStatus) {
        synchronized(statusListeners) {
            for (listener in statusListeners) {
                listener.statusChanged(source, status)
            }
        }
    }

    @JvmOverloads
    fun clearAllSelected(noticeListener: Boolean = true) {
        selectedBeans.clear()
        if (noticeListener) {
            synchronized(selectionListeners) {
                for (listener in selectionListeners) {
                    listener?.clearAllSelected()
                }
            }
        }
    }

    fun containsAllSelected(list: Collection<GalleryItem>): Boolean {
        return selectedBeans.containsAll(list)
    }

    /**
     * This is a linear scan that returns the stored instance equal to bean, which may be a
     * different object from the argument.
     */
    fun findSelectedBean(bean: GalleryItem): GalleryItem? {
        for (item in selectedBeans) {
            if (item == bean) {
                return item
            }
        }
        return null
    }

    @JvmOverloads
    fun select(bean: GalleryItem, state: SelectionState = SelectionState.STATE_SELECTED) {
        bean.state = state
        // add returns false when an equal item is already stored, and then the stored copy gets
        // the new state too, so both objects agree; listeners are notified in either case.
        if (!selectedBeans.add(bean)) {
            findSelectedBean(bean)?.state = state
        }

        notifySelectedChanged(bean)
    }

    fun notifySelectedChanged(bean: GalleryItem) {
        synchronized(selectionListeners) {
            for (listener in selectionListeners) {
                listener?.selectedChanged(bean)
            }
        }
    }

    @JvmOverloads
    fun getSelectedGallerys(state: SelectionState = SelectionState.STATE_SELECTED): Set<GalleryItem> {
        val result: MutableList<GalleryItem> = ArrayList()
        for (bean in selectedBeans) {
            if (bean.state == state) {
                result.add(bean)
            }
        }
        return result.toSet()
    }

    @JvmOverloads
    fun size(state: SelectionState = SelectionState.STATE_SELECTED): Int {
        var result = 0
        for (bean in selectedBeans) {
            if (bean.state == state) {
                result += 1
            }
        }
        return result
    }
}
