/*
 * Contract taking an Android Context in initialize and Event objects in onEvent.
 */
package app.event

import android.content.Context

interface EventTracker {

    fun initialize(context: Context)

    fun onEvent(event: Event)

}
