/*
 * Routes gallery UI events (select-all, item clicks, deletes and source changes) to listener sets,
 * and tracks a current source and an index. Select-all listeners carry a priority in a side map
 * kept in step with the set under the set's lock, and both select and deselect notifications sort
 * by it before calling. Item clicks go out from a snapshot with each listener's exception
 * swallowed, while source changes go to the live set. Delete listeners have no notifier here.
 */
package app.events

import app.gallery6.GalleryItem
import app.gallery6.GallerySourceType

/**
 * Gallery click, select-all and source change listeners.
 */
object GalleryEventHub {
    interface SelectAllListener {
        fun selectAllClicked(galleryType: GallerySourceType, galleryBeanList: List<GalleryItem>)
        fun deselectAllClicked(galleryType: GallerySourceType, galleryBeanList: List<GalleryItem>)
    }

    interface GalleryClickListener {
        fun galleryClicked(galleryBean: GalleryItem)
    }
    
    interface DeleteClickListener {
        fun deleteClicked(galleryBean: GalleryItem)
    }

    interface SourceChangeListener {
        fun onSourceChanged(toSource: GallerySourceType)
        fun onSourceHighlighted(toSource: GallerySourceType)
    }

    // ----------------------
    // Deselect All (priority)
    // ----------------------

    val selectAllListeners = LinkedHashSet<SelectAllListener>()
    /**
     * Updated together with selectAllListeners under that set's lock; a listener added straight to
     * the public set has no entry and counts as priority 0.
     */
    private val selectAllListenerPriorityMap = LinkedHashMap<SelectAllListener, Int>()

    /** 数字越大优先级越高（先被通知）。相同优先级按注册顺序。 */
    fun registerGallerySelectAllClickListener(listener: SelectAllListener, priority: Int = 0) {
        // Re-registering keeps the listener's original position in the set but overwrites its
        // priority, so registering at 0 and then again at 5 moves it ahead of every 0-priority
        // listener.
        synchronized(selectAllListeners) {
            selectAllListeners.add(listener)
            selectAllListenerPriorityMap[listener] = priority
        }
    }

   
  
    fun unregisterGallerySelectAllClickListener(listener: SelectAllListener) {
        synchronized(selectAllListeners) {
            selectAllListeners.remove(listener)
            selectAllListenerPriorityMap.remove(listener)
        }
    }

    fun selectAllClicked2(source: GallerySourceType, galleryBeans: List<GalleryItem>) {
        synchronized(selectAllListeners) {
            // sortedWith is stable, so with A=0, B=5 and C=0 registered in that order the call
            // order is B, A, C.
            selectAllListeners.sortedWith(compareByDescending<SelectAllListener> {
                selectAllListenerPriorityMap.getOrDefault(it, 0)
            }).forEach {
                it.selectAllClicked(source, galleryBeans)
            }
        }
    }

    fun deselectAllClicked2(galleryBeans: List<GalleryItem>) {
        // Deselect always reports the local source, whatever source the items came from.
        val source = GallerySourceType.GALLERY_SOURCE_LOCAL
        synchronized(selectAllListeners) {
            selectAllListeners.sortedWith(compareByDescending<SelectAllListener> {
                selectAllListenerPriorityMap.getOrDefault(it, 0)
            }).forEach {
                it.deselectAllClicked(source, galleryBeans)
            }
        }
    }

    // ----------------------
    // Gallery Clicked
    // ----------------------

    val galleryClickListeners = LinkedHashSet<GalleryClickListener>()
   
  
    fun notifyGalleryClicked(galleryBean: GalleryItem) {
        synchronized(galleryClickListeners) {
            // toSet() snapshots the listeners so one can unregister itself from its callback, and
            // a listener that throws is skipped so the rest are still notified.
            galleryClickListeners.toSet().forEach {
                try {
                    it.galleryClicked(galleryBean)
                } catch (_: Exception) {
                }
            }
        }
    }

    // ----------------------
    // Delete Clicked
    // ----------------------

    val deleteClickListeners = LinkedHashSet<DeleteClickListener>()

    // ----------------------
    // Source Changed
    // ----------------------

    val sourceChangeListeners = LinkedHashSet<SourceChangeListener>()
   
    fun notifySourceChanged(toSource: GallerySourceType) {
        synchronized(sourceChangeListeners) {
            sourceChangeListeners.forEach {
                it.onSourceChanged(toSource)
            }
        }
    }

 
    // ---------------------- 当前来源 / 索引 ----------------------
    var currentSource: GallerySourceType? = null
    var lastIndex: Int = -1

}
