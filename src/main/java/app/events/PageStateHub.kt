/*
 * Broadcasts page-type and page-data changes to their listener sets. Each notifier holds its set's
 * lock and calls listeners in insertion order on the calling thread; optional flags default to
 * false and pageId to null, so the short call forms send those values.
 */
package app.events

import app.gallery6.GallerySourceType
import app.gallery6.PageType

// ------------------------
// Page type changed
// ------------------------
object PageStateHub {

    interface PageTypeListener {
        fun pageTypeChanged(galleryType: GallerySourceType, pageType: PageType, pageId: String?, needLayoutChanged: Boolean)
    }

    val pageTypeListeners = LinkedHashSet<PageTypeListener>()

    fun notifyPageTypeChanged(galleryType: GallerySourceType, pageType: PageType, pageId: String? = null, needLayoutChanged: Boolean = false) {
        synchronized(pageTypeListeners) {
            // Iterates the live set, so a listener must not add or remove listeners of this set
            // from inside the callback.
            pageTypeListeners.forEach {
                it.pageTypeChanged(galleryType, pageType, pageId, needLayoutChanged)
            }
        }
    }

    // ------------------------
    // Page data changed
    // ------------------------

    interface PageDataListener {
        fun pageDataChanged(needNotify: Boolean, needLoading: Boolean, needGetData: Boolean)
    }

    val pageDataListeners = LinkedHashSet<PageDataListener>()

  
    fun notifyPageDataChanged(needNotify: Boolean, needLoading: Boolean = false, needGetData: Boolean = false) {
        synchronized(pageDataListeners) {
            pageDataListeners.forEach {
                it.pageDataChanged(needNotify, needLoading, needGetData)
            }
        }
    }

}
