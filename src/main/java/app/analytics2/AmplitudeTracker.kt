/*
 * Sends photo-selection analytics events through one replaceable EventSink. Each track method
 * drops the event when source is null or empty. Otherwise it packs source with the album or year
 * into a JSONObject and forwards it under a fixed event name. While listener is null, every event
 * is silently discarded.
 */
package app.analytics2

import org.json.JSONObject

object AmplitudeTracker {

    interface EventSink {
        fun sendEvent(event: String, obj: JSONObject?)
    }

    var listener: EventSink? = null

    fun trackOtherAlbumTapped(source: String?, album: String) {
        if (source.isNullOrEmpty()) {
            return
        }
        val map = mapOf(
            "Source" to source,
            "Album" to album
        )
        sendAmplitudeEvent("PhotoSelection.Album.Other.Tapped", JSONObject(map))
    }

    fun trackViewAllTapped(source: String?, album: String) {
        if (source.isNullOrEmpty()) {
            return
        }
        val map = mapOf(
            "Source" to source,
            "Album" to album
        )
        sendAmplitudeEvent("PhotoSelection.Album.ViewAll.Tapped", JSONObject(map))
    }

    /**
     * obj defaults to null, so callers can send an event with only a name.
     */
    fun sendAmplitudeEvent(event: String, obj: JSONObject? = null) {
        listener?.sendEvent(event, obj)
    }

    fun trackYearTapped(year: Int, source: String?) {
        if (source.isNullOrEmpty()) {
            return
        }
        val map = mapOf(
            "Source" to source,
            "Year" to year
        )
        sendAmplitudeEvent("PhotoSelection.Album.Years.Tapped", JSONObject(map))
    }
}
