package com.viewpagerindicator

import app.event.EventTracker

/**
 * The tracker that screens hand their analytics events to; null until the app sets one, and then
 * events are dropped.
 */
object AnalyticsHolder {
    @JvmField
    var listener: EventTracker? = null
}
