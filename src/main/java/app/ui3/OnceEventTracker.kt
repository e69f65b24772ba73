/*
 * Sends a PhotoEvent at most once per item ID for the life of the process, keeping sent IDs in a
 * shared map.
 */
package app.ui3

import app.event.PhotoEvent
import com.viewpagerindicator.AnalyticsHolder
import java.util.concurrent.ConcurrentHashMap

object OnceEventTracker {
    // 用于记录已触发过事件的ID
    private val cache = ConcurrentHashMap<String, Boolean>()

    fun isRecorded(key: String) = cache[key] ?: false

    @JvmStatic
    fun logOnce(itemID: String, isTriggered: Boolean) {
        if (isTriggered && !isRecorded(itemID)) {
            AnalyticsHolder.listener?.onEvent(PhotoEvent(itemID))

            // The ID is marked even when no listener is set, so it will not be sent later.
            cache[itemID] = true
        }
    }
}
