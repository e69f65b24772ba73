/*
 * Relays a request to show a secondary page for a gallery source, with its id, optional Bundle and
 * delay, to every listener in the public set. The set's lock is held throughout.
 */
package app.events

import android.os.Bundle
import app.gallery6.GallerySourceType

object SecondaryPageBus {
    interface SecondaryPageListener {
        fun onSecondaryPageShow(source: GallerySourceType, secondaryPageId: String, params: Bundle?, delay: Int)
    }
    
    val listeners = mutableSetOf<SecondaryPageListener>()
    
    fun notifySecondaryPageShow(source: GallerySourceType, secondaryPageId: String, params: Bundle?, delay: Int) {   // 通知二级页面展示
        synchronized(listeners) {
            for (listener in listeners) {
                listener.onSecondaryPageShow(source, secondaryPageId, params, delay)
            }
        }
    }
}
